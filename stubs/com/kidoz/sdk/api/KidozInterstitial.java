// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class KidozInterstitial extends BaseInterstitial {
    private final AD_TYPE adType;
    private volatile boolean loaded;

    public enum AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    public KidozInterstitial(Activity activity, AD_TYPE adType) {
        this.adType = adType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fills whenever KidozSDK reports initialised, with no ad request; onNoOffers is never called
     * in this stub.
     */
    public void loadAd() {
        post(() -> {
            if (eventListener == null) return;
            if (!KidozSDK.isInitialised()) {
                eventListener.onLoadFailed();
                return;
            }
            loaded = true;
            eventListener.onReady();
        });
    }

    /**
     * Shows nothing; only the callbacks are posted.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        post(() -> {
            if (eventListener != null) eventListener.onOpened();
        });
        if (adType == AD_TYPE.REWARDED_VIDEO) {
            post(() -> {
                if (rewardedListener != null) rewardedListener.onRewardedStarted();
            });
            post(() -> {
                if (rewardedListener != null) rewardedListener.onRewardReceived();
            });
        }
        post(() -> {
            if (eventListener != null) eventListener.onClosed();
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
