// Stand-in for the myTarget SDK (com.my.target.ads), written for this project's adapter: not the real SDK.
package com.my.target.ads;

import android.content.Context;

/**
 * Ignores the Context; show() displays nothing and just posts onDisplay then onDismiss, unlike the
 * SDK's full-screen ad.
 */
public class InterstitialAd extends BaseInterstitialAd<InterstitialAd.InterstitialAdListener> {
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    public InterstitialAd(int slotId, Context context) {
        super(slotId);
    }

    public void show(Context context) {
        post(l -> l.onDisplay(this));
        post(l -> l.onDismiss(this));
    }

    @Override
    void onLoad(InterstitialAdListener listener) {
        listener.onLoad(this);
    }

    @Override
    void onNoAd(InterstitialAdListener listener, String reason) {
        listener.onNoAd(reason, this);
    }
}
