// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.7.0";

    private BuildConfig() {
    }
}
