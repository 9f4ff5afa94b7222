// Stand-in for the myTarget SDK (com.my.target.ads), written for this project's adapter: not the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.my.target.common.CustomParams;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CustomParams customParams = new CustomParams();
    private final int slotId;
    private boolean mediationEnabled = true;
    private InterstitialAdListener listener;
    private Object adSource;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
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

    public void load() {
        deliver(slotId > 0);
    }

    public void loadFromBid(String payload) {
        deliver(slotId > 0 && payload != null && !payload.isEmpty());
    }

    public void show(Context context) {
        handler.post(() -> { if (listener != null) listener.onDisplay(this); });
        handler.post(() -> { if (listener != null) listener.onDismiss(this); });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        adSource = null;
    }

    private void deliver(boolean fill) {
        handler.post(() -> {
            if (listener == null) return;
            if (fill) {
                adSource = new Object();
                listener.onLoad(this);
            } else {
                listener.onNoAd("No ad", this);
            }
        });
    }
}
