// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.inmobi.ads.listeners.BannerAdEventListener;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Unlike the real InMobi SDK, which fetches ads over the network, this stub succeeds for every
 * placement ID above zero, and auto-refresh, animation type and extras are ignored.
 */
public class InMobiBanner extends View {
    public enum AnimationType { ANIMATION_OFF }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private volatile BannerAdEventListener listener;
    private volatile boolean destroyed;
    private final PreloadManager preloadManager = new PreloadManager() {
        @Override
        public void preload() {
            if (placementId <= 0) {
                dispatch(l -> l.onAdFetchFailed(InMobiBanner.this, noFill()));
            } else {
                dispatch(l -> l.onAdFetchSuccessful(InMobiBanner.this, new AdMetaInfo()));
            }
        }

        @Override
        public void load() {
            InMobiBanner.this.load(getContext());
        }
    };

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener l) {
        listener = l;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void load(Context context) {
        if (placementId <= 0) {
            dispatch(l -> l.onAdLoadFailed(this, noFill()));
        } else {
            dispatch(l -> l.onAdLoadSucceeded(this, new AdMetaInfo()));
        }
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    public void destroy() {
        destroyed = true;
    }

    private static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No Fill");
    }

    private void dispatch(Consumer<BannerAdEventListener> event) {
        main.post(() -> {
            BannerAdEventListener l = listener;
            if (!destroyed && l != null) event.accept(l);
        });
    }
}
