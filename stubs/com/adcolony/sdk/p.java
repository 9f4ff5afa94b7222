// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public class p {
    private final String zoneId;
    private final int type;
    private final boolean valid;
    private final boolean rewarded;

    p(String zoneId, int type, boolean valid, boolean rewarded) {
        this.zoneId = zoneId;
        this.type = type;
        this.valid = valid;
        this.rewarded = rewarded;
    }

    public String a() {
        return zoneId;
    }

    public int d() {
        return type;
    }

    public boolean e() {
        return valid;
    }

    public boolean f() {
        return rewarded;
    }
}
