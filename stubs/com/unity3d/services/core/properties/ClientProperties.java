// Stand-in for the Unity Ads SDK (com.unity3d.services.core.properties), written for this project's adapter: not the real SDK.
package com.unity3d.services.core.properties;

import android.app.Activity;

public final class ClientProperties {
    private ClientProperties() {
    }

    public static void setActivity(Activity activity) {
    }
}
