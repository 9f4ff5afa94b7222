// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.general.utils;

import android.app.Activity;

public final class Utils {
    private Utils() {
    }

    public static void preInitiate(Activity activity) {
    }
}
