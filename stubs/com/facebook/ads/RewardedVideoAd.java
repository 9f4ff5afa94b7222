// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoLoadConfigBuilder();
    }

    /**
     * Ignores any bid and makes no request; a non-empty placement id is simply marked loaded on
     * the main thread.
     */
    public void loadAd(RewardedVideoLoadConfig config) {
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
     * Shows nothing and posts the impression, completion and close at once, where the SDK plays a
     * video before completing.
     */
    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        post(() -> listener.onLoggingImpression(this));
        post(() -> listener.onRewardedVideoCompleted());
        post(() -> listener.onRewardedVideoClosed());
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

    public static final class RewardedVideoLoadConfigBuilder {
        private RewardedVideoAdListener listener;

        RewardedVideoLoadConfigBuilder() {
        }

        public RewardedVideoLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public RewardedVideoLoadConfig build() {
            return new RewardedVideoLoadConfig(listener);
        }
    }

    public static final class RewardedVideoLoadConfig {
        final RewardedVideoAdListener listener;

        RewardedVideoLoadConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }
}
