// Stand-in for the myTarget SDK (com.my.target.common), written for this project's adapter: not the real SDK.
package com.my.target.common;

public final class MyTargetPrivacy {
    private MyTargetPrivacy() {
    }

    public static void setUserConsent(boolean consent) {
    }

    public static void setCcpaUserConsent(boolean consent) {
    }

    public static void setUserAgeRestricted(boolean restricted) {
    }
}
