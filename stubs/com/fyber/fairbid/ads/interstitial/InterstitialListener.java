// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

public interface InterstitialListener {
    default void onAvailable(String placementId) {}

    default void onUnavailable(String placementId) {}

    default void onShow(String placementId, ImpressionData impressionData) {}

    default void onShowFailure(String placementId, ImpressionData impressionData) {}

    default void onClick(String placementId) {}

    default void onHide(String placementId) {}
}
