// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads), written for this project's adapter: not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxRewardedAd {
    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd loaded;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Builds a fresh object on each call and ignores the SDK and activity, while the SDK hands
     * back one shared instance per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public static void updateActivity(Activity activity) {}

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxRewardedAdListener l = listener;
        MaxAds.post(() -> {
            if (l == null) return;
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

    public void showAd() {
        MaxRewardedAdListener l = listener;
        MaxAd ad = loaded;
        loaded = null;
        if (l == null) return;
        if (ad == null) {
            MaxAds.post(() -> l.onAdDisplayFailed(null, MaxAds.error(MaxAds.NOT_READY, "Ad not ready")));
            return;
        }
        MaxAds.post(() -> l.onAdDisplayed(ad));
        MaxAds.post(() -> l.onRewardedVideoStarted(ad));
        MaxAds.post(() -> l.onRewardedVideoCompleted(ad));
        MaxAds.post(() -> l.onUserRewarded(ad, new MaxReward()));
        MaxAds.post(() -> l.onAdHidden(ad));
    }
}
