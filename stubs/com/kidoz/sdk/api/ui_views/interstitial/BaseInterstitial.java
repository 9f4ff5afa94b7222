// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.ui_views.interstitial;

public abstract class BaseInterstitial {
    protected IOnInterstitialEventListener eventListener;
    protected IOnInterstitialRewardedEventListener rewardedListener;

    public interface IOnInterstitialEventListener {
        void onLoadFailed();

        void onOpened();

        void onClosed();

        void onNoOffers();

        void onReady();
    }

    public interface IOnInterstitialRewardedEventListener {
        void onRewardedStarted();

        void onRewardReceived();
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        eventListener = listener;
    }

    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener listener) {
        rewardedListener = listener;
    }
}
