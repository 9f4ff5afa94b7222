// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public class k {
    private final String zoneId;
    private final l listener;
    private boolean used;

    k(String zoneId, l listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String d() {
        return zoneId;
    }

    public boolean a() {
        if (used) return false;
        used = true;
        n rewardListener = b.takeRewardListener();
        b.post(() -> listener.b(this));
        if (rewardListener != null) b.post(() -> rewardListener.a(new m()));
        b.post(() -> listener.c(this));
        return true;
    }

    public void i() {
        used = true;
    }
}
