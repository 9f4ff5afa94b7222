// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Unlike the real InMobi SDK, which fetches ads over the network, any placement ID above zero
 * loads here, and show displays nothing, only posting displayed, an empty rewards map and
 * dismissed.
 */
public class InMobiInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private volatile boolean ready;
    private final PreloadManager preloadManager = new PreloadManager() {
        @Override
        public void preload() {
            if (placementId <= 0) {
                dispatch(l -> l.onAdFetchFailed(InMobiInterstitial.this, noFill()));
            } else {
                dispatch(l -> l.onAdFetchSuccessful(InMobiInterstitial.this, new AdMetaInfo()));
            }
        }

        @Override
        public void load() {
            InMobiInterstitial.this.load();
        }
    };

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void load() {
        if (placementId <= 0) {
            dispatch(l -> l.onAdLoadFailed(this, noFill()));
            return;
        }
        dispatch(l -> {
            ready = true;
            l.onAdLoadSucceeded(this, new AdMetaInfo());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            dispatch(l -> l.onAdDisplayFailed(this));
            return;
        }
        ready = false;
        dispatch(l -> l.onAdDisplayed(this, new AdMetaInfo()));
        dispatch(l -> l.onRewardsUnlocked(this, Collections.emptyMap()));
        dispatch(l -> l.onAdDismissed(this));
    }

    public PreloadManager getPreloadManager() {
        return preloadManager;
    }

    private static InMobiAdRequestStatus noFill() {
        return new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL, "No Fill");
    }

    private void dispatch(Consumer<InterstitialAdEventListener> event) {
        main.post(() -> event.accept(listener));
    }
}
