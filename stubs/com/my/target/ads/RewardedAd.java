// Stand-in for the myTarget SDK (com.my.target.ads), written for this project's adapter: not the real SDK.
package com.my.target.ads;

import android.content.Context;

/**
 * Ignores the Context; show() displays nothing and only posts onDisplay, onVideoCompleted and
 * onDismiss, unlike the SDK's rewarded ad.
 */
public class RewardedAd extends BaseInterstitialAd<RewardedAd.RewardedAdListener> {
    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onClick(RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onVideoCompleted(RewardedAd ad);

        void onDismiss(RewardedAd ad);
    }

    public RewardedAd(int slotId, Context context) {
        super(slotId);
    }

    public void show(Context context) {
        post(l -> l.onDisplay(this));
        post(l -> l.onVideoCompleted(this));
        post(l -> l.onDismiss(this));
    }

    @Override
    void onLoad(RewardedAdListener listener) {
        listener.onLoad(this);
    }

    @Override
    void onNoAd(RewardedAdListener listener, String reason) {
        listener.onNoAd(reason, this);
    }
}
