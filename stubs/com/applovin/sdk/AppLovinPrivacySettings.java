// Stand-in for the AppLovin SDK (com.applovin.sdk), written for this project's adapter: not the real SDK.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private AppLovinPrivacySettings() {}

    /**
     * These setters store nothing here, unlike AppLovin, which keeps each value for its getters.
     */
    public static void setHasUserConsent(boolean consent, Context context) {}

    public static void setDoNotSell(boolean doNotSell, Context context) {}

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {}
}
