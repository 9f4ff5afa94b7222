// Stand-in for the myTarget SDK (com.my.target.common), written for this project's adapter: not the real SDK.
package com.my.target.common;

/** Keeps the privacy choices set; null where none was set. */
public final class MyTargetPrivacy {
    private static Boolean currentUserConsent;
    private static Boolean currentCcpaUserConsent;

    public final Boolean userConsent;
    public final Boolean ccpaUserConsent;

    private MyTargetPrivacy(Boolean userConsent, Boolean ccpaUserConsent) {
        this.userConsent = userConsent;
        this.ccpaUserConsent = ccpaUserConsent;
    }

    public static MyTargetPrivacy currentPrivacy() {
        return new MyTargetPrivacy(currentUserConsent, currentCcpaUserConsent);
    }

    public static void setUserConsent(boolean consent) {
        currentUserConsent = consent;
    }

    public static void setCcpaUserConsent(boolean consent) {
        currentCcpaUserConsent = consent;
    }

    /**
     * The flag is dropped here, unlike the real SDK, which keeps it.
     */
    public static void setUserAgeRestricted(boolean restricted) {
    }
}
