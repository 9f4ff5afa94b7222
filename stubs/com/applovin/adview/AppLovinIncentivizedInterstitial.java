// Stand-in for the AppLovin SDK (com.applovin.adview), written for this project's adapter: not the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId == null ? "" : zoneId);
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Unlike AppLovin, which requests an ad over the network, this stub answers on the
            // next main-looper turn. An empty zone id fails with 204, AppLovin's no-fill code,
            // while a null or other zone gets an ad.
            if (zoneId != null && zoneId.isEmpty()) {
                listener.failedToReceiveAd(204);
            } else {
                ad = new AppLovinAd();
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The context, reward listener and click listener are ignored, so no reward is ever reported.
     * AppLovin instead shows the ad fullscreen and reports the reward through the reward listener.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener,
                     AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener,
                     AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        if (shown == null) return;
        ad = null;
        Handler handler = new Handler(Looper.getMainLooper());
        if (displayListener != null) handler.post(() -> displayListener.adDisplayed(shown));
        if (playbackListener != null) {
            handler.post(() -> playbackListener.videoPlaybackBegan(shown));
            handler.post(() -> playbackListener.videoPlaybackEnded(shown, 100.0, true));
        }
        if (displayListener != null) handler.post(() -> displayListener.adHidden(shown));
    }
}
