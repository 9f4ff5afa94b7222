// Stand-in for the IronSource SDK (com.ironsource.mediationsdk), written for this project's adapter: not the real SDK.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        return "7.1.11";
    }
}
