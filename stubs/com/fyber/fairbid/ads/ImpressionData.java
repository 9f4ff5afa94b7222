// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads;

public final class ImpressionData {
    public enum PriceAccuracy { PROGRAMMATIC, UNDISCLOSED }

    public String getDemandSource() {
        return "FairBid";
    }

    /**
     * Fixed value here; the real SDK reports each impression's own payout.
     */
    public double getNetPayout() {
        return 0.001;
    }

    public PriceAccuracy getPriceAccuracy() {
        return PriceAccuracy.PROGRAMMATIC;
    }

    public String getCurrency() {
        return "USD";
    }
}
