// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdRequestError;

public interface InterstitialAdEventListener {
    default void onAdLoaded() {}

    default void onAdFailedToLoad(AdRequestError error) {}

    default void onLeftApplication() {}

    default void onAdShown() {}

    default void onAdDismissed() {}
}
