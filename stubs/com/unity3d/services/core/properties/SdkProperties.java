// Stand-in for the Unity Ads SDK (com.unity3d.services.core.properties), written for this project's adapter: not the real SDK.
package com.unity3d.services.core.properties;

public final class SdkProperties {
    private SdkProperties() {
    }

    public static String getVersionName() {
        return "3.7.5";
    }
}
