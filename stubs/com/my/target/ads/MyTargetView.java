// Stand-in for the myTarget SDK (com.my.target.ads), written for this project's adapter: not the real SDK.
package com.my.target.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.my.target.common.CustomParams;

/**
 * Unlike the myTarget SDK's banner view, this stub draws nothing and makes no network request: the
 * refresh, mediation and custom-parameter settings are only stored.
 */
public class MyTargetView extends View {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    public static final class AdSize {
        public static final AdSize ADSIZE_320x50 = new AdSize(320, 50);
        public static final AdSize ADSIZE_300x250 = new AdSize(300, 250);
        public static final AdSize ADSIZE_728x90 = new AdSize(728, 90);

        final int width;
        final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private boolean refreshAd = true;
    private boolean mediationEnabled = true;
    private MyTargetViewListener listener;

    public MyTargetView(Context context) {
        super(context);
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(adSize.width * density), Math.round(adSize.height * density)));
    }

    public boolean isRefreshAd() {
        return refreshAd;
    }

    public void setRefreshAd(boolean refreshAd) {
        this.refreshAd = refreshAd;
    }

    public boolean isMediationEnabled() {
        return mediationEnabled;
    }

    public void setMediationEnabled(boolean mediationEnabled) {
        this.mediationEnabled = mediationEnabled;
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    /**
     * Reports a load for any positive slot id with no request sent, whereas the SDK can still
     * answer with no fill.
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
    }

    private void deliver(boolean fill) {
        handler.post(() -> {
            if (listener == null) return;
            if (fill) listener.onLoad(this);
            else listener.onNoAd("No ad", this);
        });
    }
}
