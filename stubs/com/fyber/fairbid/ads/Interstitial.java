// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Unlike the real FairBid SDK, which fetches ads over the network, this stub marks any non-empty
 * placement ID available at once, and show ignores the Activity and displays nothing, only posting
 * show and hide.
 */
public final class Interstitial {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> AVAILABLE = Collections.synchronizedSet(new HashSet<>());
    private static volatile InterstitialListener listener;

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener l) {
        listener = l;
    }

    public static void request(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            post(l -> l.onUnavailable(placementId));
            return;
        }
        MAIN.post(() -> AVAILABLE.add(placementId));
        post(l -> l.onAvailable(placementId));
    }

    public static boolean isAvailable(String placementId) {
        return AVAILABLE.contains(placementId);
    }

    public static void show(String placementId, Activity activity) {
        ImpressionData data = new ImpressionData();
        if (!AVAILABLE.remove(placementId)) {
            post(l -> l.onShowFailure(placementId, data));
            return;
        }
        post(l -> l.onShow(placementId, data));
        post(l -> l.onHide(placementId));
    }

    public static ImpressionData getImpressionData(String placementId) {
        return AVAILABLE.contains(placementId) ? new ImpressionData() : null;
    }

    private static void post(Consumer<InterstitialListener> event) {
        MAIN.post(() -> {
            InterstitialListener l = listener;
            if (l != null) event.accept(l);
        });
    }
}
