// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber;

import android.app.Activity;

public final class FairBid {
    public static final String SDK_VERSION = "3.52.0";
    private static volatile boolean started;

    private FairBid() {
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid();
    }

    public FairBid disableAutoRequesting() {
        return this;
    }

    public FairBid enableLogs() {
        return this;
    }

    /**
     * Only sets a flag; the real SDK starts its networks here.
     */
    public void start(Activity activity) {
        started = true;
    }

    public static boolean hasStarted() {
        return started;
    }

    public static final class Settings {
        private Settings() {
        }

        public static void setMuted(boolean muted) {
        }
    }
}
