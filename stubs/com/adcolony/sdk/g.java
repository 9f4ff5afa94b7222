// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public class g {
    public void a(boolean testMode) {}

    public void b(boolean multiWindow) {}

    public void c(boolean enabled) {}

    public void c(String store) {}

    public void a(String userId) {}

    public void a(String framework, boolean required) {}

    public void a(String framework, String consent) {}
}
