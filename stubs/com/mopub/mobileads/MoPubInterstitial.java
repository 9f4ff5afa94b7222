// Stand-in for the MoPub SDK (com.mopub.mobileads), written for this project's adapter: not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    private final String adUnitId;
    private InterstitialAdListener listener;
    private volatile boolean ready;

    public interface InterstitialAdListener {
        default void onInterstitialLoaded(MoPubInterstitial interstitial) {
        }

        default void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        }

        default void onInterstitialShown(MoPubInterstitial interstitial) {
        }

        default void onInterstitialDismissed(MoPubInterstitial interstitial) {
        }

        default void onInterstitialClicked(MoPubInterstitial interstitial) {
        }
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setTesting(boolean testing) {
    }

    public void setKeywords(String keywords) {
    }

    public void setUserDataKeywords(String userDataKeywords) {
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Any non-empty ad unit id fills on the main thread without a request; the keyword and testing
     * settings are ignored by this stub.
     */
    public void load() {
        post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
                return;
            }
            ready = true;
            listener.onInterstitialLoaded(this);
        });
    }

    /**
     * Shows no ad; only shown and then dismissed are posted.
     */
    public void show() {
        if (!ready) return;
        ready = false;
        post(() -> {
            if (listener != null) listener.onInterstitialShown(this);
        });
        post(() -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
    }

    public void destroy() {
        listener = null;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
