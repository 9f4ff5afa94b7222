// Stand-in for the myTarget SDK (com.my.target.common), written for this project's adapter: not the real SDK.
package com.my.target.common;

import android.content.Context;

public class MyTargetManager {
    private static volatile boolean initialized;

    public MyTargetManager() {
    }

    public static void initSdk(Context context) {
        initialized = true;
    }

    public static String getBidderToken(Context context) {
        return initialized ? "mt-" + context.getPackageName() : "";
    }

    /**
     * Ignored here; the real SDK turns on debug logging.
     */
    public static void setDebugMode(boolean enabled) {
    }
}
