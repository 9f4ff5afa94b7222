// Stand-in for the InMobi SDK (com.inmobi.sdk, com.inmobi.ads), written for this project's adapter: not the real SDK.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import org.json.JSONObject;

public final class InMobiSdk {
    public enum LogLevel { NONE, DEBUG }

    public enum AgeGroup { BELOW_18 }

    public enum Education { HIGH_SCHOOL_OR_LESS }

    public enum Gender { MALE, FEMALE }

    private InMobiSdk() {
    }

    /**
     * Arguments are ignored; this stub always reports success (a null error) on the main thread,
     * where the InMobi SDK can report an error.
     */
    public static void init(Context context, String accountId, JSONObject consent,
                            SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(null));
    }

    public static String getVersion() {
        return "10.7.5";
    }

    public static void setLogLevel(LogLevel level) {
    }

    public static void setApplicationMuted(boolean muted) {
    }

    public static void setAge(int age) {
    }

    public static void setAgeGroup(AgeGroup group) {
    }

    public static void setEducation(Education education) {
    }

    public static void setGender(Gender gender) {
    }

    public static void setLocation(Location location) {
    }
}
