// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.ui_views.kidoz_banner;

public interface KidozBannerListener {
    void onBannerClose();

    void onBannerReady();

    void onBannerViewAdded();

    void onBannerError(String message);

    void onBannerNoOffers();
}
