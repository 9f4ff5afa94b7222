// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import java.util.function.Consumer;

/**
 * Imitates a rewarded ad without making any network request: any non-empty block id loads, and a
 * loaded ad grants its reward unconditionally when shown.
 */
public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String blockId;
    private RewardedAdEventListener listener;
    private volatile boolean loaded;
    private boolean destroyed;

    public RewardedAd(Context context) {}

    public void setBlockId(String blockId) { this.blockId = blockId; }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        String id = blockId;
        post(l -> {
            if (id == null || id.isEmpty()) {
                l.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.NO_FILL, "No fill"));
            } else {
                loaded = true;
                l.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() { return loaded; }

    public void show() {
        if (!loaded) return;
        loaded = false;
        post(RewardedAdEventListener::onAdShown);
        post(l -> l.onRewarded(new Reward()));
        post(RewardedAdEventListener::onAdDismissed);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }

    private void post(Consumer<RewardedAdEventListener> event) {
        main.post(() -> {
            RewardedAdEventListener target = listener;
            if (!destroyed && target != null) event.accept(target);
        });
    }
}
