// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final int heightDp;
    private volatile boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.heightDp = adSize.height;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * Makes no request and ignores any bid: a non-empty placement id gets a load and an impression
     * at once, while the SDK logs an impression only when the ad is seen.
     */
    public void loadAd(AdViewLoadConfig config) {
        AdListener l = config.listener;
        if (l == null) return;
        if (placementId == null || placementId.isEmpty()) {
            postLive(() -> l.onError(this, AdError.NO_FILL));
            return;
        }
        postLive(() -> l.onAdLoaded(this));
        postLive(() -> l.onLoggingImpression(this));
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    private void postLive(Runnable r) {
        main.post(() -> {
            if (!destroyed) r.run();
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = Math.round(heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static final class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
