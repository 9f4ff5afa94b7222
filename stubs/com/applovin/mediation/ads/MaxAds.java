// Helper of the AppLovin MAX stand-in (com.applovin.mediation.ads), written for this project's adapter: not in the real SDK.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

final class MaxAds {
    static final int NO_FILL = 204;
    static final int NOT_READY = -1;

    private MaxAds() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Every ad gets the same network name and fixed revenue, where SDK ads carry the serving
     * network's own values.
     */
    static MaxAd ad() {
        return new MaxAd() {
            @Override
            public String getNetworkName() {
                return "AppLovin";
            }

            @Override
            public double getRevenue() {
                return 0.001;
            }
        };
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            @Override
            public int getCode() {
                return code;
            }

            @Override
            public String getMessage() {
                return message;
            }

            @Override
            public String getAdLoadFailureInfo() {
                return "";
            }
        };
    }
}
