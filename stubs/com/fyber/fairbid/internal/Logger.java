// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.internal;

public final class Logger {
    private Logger() {
    }

    public static void setDebugLogging(boolean enabled) {
    }

    public static void enableAutomationLogging() {
    }

    public static void disableAutomationLogging() {
    }
}
