// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads), written for this project's adapter: not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd loaded;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAdListener l = listener;
        MaxAds.post(() -> {
            if (destroyed || l == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, MaxAds.error(MaxAds.NO_FILL, "No Fill"));
            } else {
                loaded = MaxAds.ad();
                l.onAdLoaded(loaded);
            }
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    /**
     * Shows nothing: it only posts the displayed and hidden callbacks back to back, where the SDK
     * opens a full-screen ad between them.
     */
    public void showAd() {
        MaxAdListener l = listener;
        MaxAd ad = loaded;
        loaded = null;
        if (l == null) return;
        if (ad == null) {
            MaxAds.post(() -> l.onAdDisplayFailed(null, MaxAds.error(MaxAds.NOT_READY, "Ad not ready")));
            return;
        }
        MaxAds.post(() -> l.onAdDisplayed(ad));
        MaxAds.post(() -> l.onAdHidden(ad));
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
    }
}
