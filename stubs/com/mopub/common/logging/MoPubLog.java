// Stand-in for the MoPub SDK (com.mopub.common), written for this project's adapter: not the real SDK.
package com.mopub.common.logging;

public final class MoPubLog {
    private MoPubLog() {
    }

    public enum LogLevel { DEBUG, NONE }
}
