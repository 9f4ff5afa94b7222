// Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project's adapter: not the real SDK.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {
    AppLovinAdService() {}

    /**
     * Always succeeds here; AppLovin can report a failed load.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(new AppLovinAd()));
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (zoneId == null || zoneId.isEmpty()) listener.failedToReceiveAd(204);
            else listener.adReceived(new AppLovinAd());
        });
    }
}
