// Stand-in for the MoPub SDK (com.mopub.common), written for this project's adapter: not the real SDK.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {
    public static final String SDK_VERSION = "5.18.0";
    private static volatile boolean initialized;

    private MoPub() {
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * Always succeeds in this stub, whatever the configuration, unlike MoPub.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) listener.onInitializationFinished();
        });
    }
}
