// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialLoadConfigBuilder();
    }

    /**
     * Ignores any bid and makes no request; a non-empty placement id is simply marked loaded on
     * the main thread.
     */
    public void loadAd(InterstitialLoadConfig config) {
        listener = config.listener;
        loaded = false;
        if (placementId == null || placementId.isEmpty()) {
            post(() -> listener.onError(this, AdError.NO_FILL));
            return;
        }
        post(() -> {
            loaded = true;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * Shows nothing: it posts the displayed, impression and dismissed callbacks in a row, where
     * the SDK opens a full-screen ad.
     */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        post(() -> listener.onInterstitialDisplayed(this));
        post(() -> listener.onLoggingImpression(this));
        post(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private void post(Runnable r) {
        main.post(() -> {
            if (!destroyed && listener != null) r.run();
        });
    }

    public static final class InterstitialLoadConfigBuilder {
        private InterstitialAdListener listener;

        InterstitialLoadConfigBuilder() {
        }

        public InterstitialLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public InterstitialLoadConfig build() {
            return new InterstitialLoadConfig(listener);
        }
    }

    public static final class InterstitialLoadConfig {
        final InterstitialAdListener listener;

        InterstitialLoadConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
