// Stand-in for the AppLovin SDK (com.applovin.adview), written for this project's adapter: not the real SDK.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    private AppLovinAdDisplayListener displayListener;

    private AppLovinInterstitialAd() {}

    public static AppLovinInterstitialAd create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAd();
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {}

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Only posts adDisplayed and then adHidden, and shows nothing, unlike AppLovin, which presents
     * the ad fullscreen. Without a display listener the call does nothing.
     */
    public void showAndRender(AppLovinAd ad) {
        AppLovinAdDisplayListener listener = displayListener;
        if (ad == null || listener == null) return;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.adDisplayed(ad));
        handler.post(() -> listener.adHidden(ad));
    }
}
