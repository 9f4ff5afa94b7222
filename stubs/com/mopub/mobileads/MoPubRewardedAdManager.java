// Stand-in for the MoPub SDK (com.mopub.mobileads), written for this project's adapter: not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.location.Location;

public final class MoPubRewardedAdManager {
    private MoPubRewardedAdManager() {
    }

    /**
     * The activity is dropped here; the real SDK keeps it.
     */
    public static void updateActivity(Activity activity) {
    }

    public static final class RequestParameters {
        public RequestParameters(String keywords, String userDataKeywords, Location location) {
        }
    }
}
