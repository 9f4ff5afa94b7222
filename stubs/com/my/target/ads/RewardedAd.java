// Stand-in for the myTarget SDK (com.my.target.ads), written for this project's adapter: not the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.my.target.common.CustomParams;

public class RewardedAd {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onVideoCompleted(RewardedAd ad);

        void onDismiss(RewardedAd ad);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CustomParams customParams = new CustomParams();
    private final int slotId;
    private boolean mediationEnabled = true;
    private RewardedAdListener listener;
    private Object adSource;

    public RewardedAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public RewardedAdListener getListener() {
        return listener;
    }

    public void setListener(RewardedAdListener listener) {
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
        handler.post(() -> { if (listener != null) listener.onVideoCompleted(this); });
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
