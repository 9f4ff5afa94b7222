// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project's adapter: not the real SDK.
package com.adcolony.sdk;

public class c {
    public void a(String key, String value) {}
}
