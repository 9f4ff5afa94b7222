// Stand-in for the myTarget SDK (com.my.target.ads), written for this project's adapter: not the real SDK.
package com.my.target.ads;

import android.os.Handler;
import android.os.Looper;
import com.my.target.common.CustomParams;
import java.util.function.Consumer;

/**
 * What the interstitial and rewarded ads share: the slot, its load (filled for a positive slot id,
 * and from a bid only with a payload) and the listener calls posted to the main thread.
 */
public abstract class BaseInterstitialAd<L> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CustomParams customParams = new CustomParams();
    private final int slotId;
    private boolean mediationEnabled = true;
    private L listener;
    private Object adSource;

    BaseInterstitialAd(int slotId) {
        this.slotId = slotId;
    }

    public L getListener() {
        return listener;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public boolean isMediationEnabled() {
        return mediationEnabled;
    }

    public void setMediationEnabled(boolean mediationEnabled) {
        this.mediationEnabled = mediationEnabled;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public Object getAdSource() {
        return adSource;
    }

    /**
     * No request is made here; fill depends only on the slot id.
     */
    public void load() {
        deliver(slotId > 0);
    }

    public void loadFromBid(String payload) {
        deliver(slotId > 0 && payload != null && !payload.isEmpty());
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        adSource = null;
    }

    abstract void onLoad(L listener);

    abstract void onNoAd(L listener, String reason);

    /** Posts one listener call to the main thread; it is skipped when no listener is set by then. */
    void post(Consumer<L> call) {
        handler.post(() -> { if (listener != null) call.accept(listener); });
    }

    private void deliver(boolean fill) {
        handler.post(() -> {
            if (listener == null) return;
            if (fill) {
                adSource = new Object();
                onLoad(listener);
            } else {
                onNoAd(listener, "No ad");
            }
        });
    }
}
