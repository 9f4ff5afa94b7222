// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.user;

import android.content.Context;
import android.location.Location;
import java.util.Date;

public final class UserInfo {
    private UserInfo() {
    }

    /**
     * These setters store nothing here; the real SDK keeps the values for ad requests.
     */
    public static void setIabUsPrivacyString(String value, Context context) {
    }

    public static void setGdprConsent(boolean consent, Context context) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setLocation(Location location) {
    }

    public static void setBirthDate(Date date) {
    }
}
