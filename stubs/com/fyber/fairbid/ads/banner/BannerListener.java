// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
    default void onError(String placementId, BannerError error) {}

    default void onLoad(String placementId) {}

    default void onShow(String placementId, ImpressionData impressionData) {}

    default void onClick(String placementId) {}
}
