// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.internal;

public final class Constants {
    private Constants() {
    }

    public enum AdType { BANNER }
}
