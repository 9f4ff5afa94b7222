// Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project's adapter: not the real SDK.
package com.applovin.sdk;

import android.content.Context;
import java.util.Collections;
import java.util.List;

public class AppLovinSdkSettings {
    private boolean muted;
    private List<String> testDeviceAdvertisingIds = Collections.emptyList();

    public AppLovinSdkSettings(Context context) {}

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Ignored here; AppLovin turns on verbose logs.
     */
    public void setVerboseLogging(boolean enabled) {}

    public List<String> getTestDeviceAdvertisingIds() {
        return testDeviceAdvertisingIds;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = ids;
    }
}
