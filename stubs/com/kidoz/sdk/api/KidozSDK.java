// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kidoz.sdk.api.general.EventMessage;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

import org.greenrobot.eventbus.EventBus;

public final class KidozSDK {
    private static volatile boolean initialised;

    private KidozSDK() {
    }

    public static String getSDKVersion() {
        return "8.9.2";
    }

    public static boolean isInitialised() {
        return initialised;
    }

    /**
     * App id and token are ignored, and INIT_SDK success is always posted, so the failure message
     * types never occur in this stub.
     */
    public static void initialize(Context context, String appId, String token) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialised = true;
            EventBus.getDefault().post(new EventMessage(EventMessage.MessageType.INIT_SDK, null));
        });
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static KidozBannerView getKidozBanner(Activity activity) {
        return new KidozBannerView(activity);
    }

    public static void registerPackageChangeReceiver(Activity activity) {
    }

    public static void unregisterPackageChangeReceiver(Activity activity) {
    }
}
