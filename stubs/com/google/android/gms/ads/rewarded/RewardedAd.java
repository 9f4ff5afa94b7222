// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project's adapter: not the real SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Unlike the real SDK, which fetches ads over the network and grants a reward only when one is
 * earned, load succeeds here for any non-empty ad unit ID, and show displays nothing and always
 * calls the reward listener.
 */
public final class RewardedAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    private RewardedAd() {}

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback loadCallback) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(
                            new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                } else {
                    loadCallback.onAdLoaded(new RewardedAd());
                }
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
            }
        });
        MAIN.post(new Runnable() {
            @Override public void run() {
                rewardListener.onUserEarnedReward(new RewardItem());
            }
        });
        MAIN.post(new Runnable() {
            @Override public void run() {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
