// Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), written for this project's adapter: not the real SDK.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private MobileAds() {}

    public static String getLibraryVersion() { return "4.5.0"; }

    public static void setUserConsent(boolean consent) {}

    public static void enableLogging(boolean enabled) {}

    /**
     * Completes on the next main-loop turn without doing any real SDK setup.
     */
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
