// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.10.5";

    private BuildConfig() {}
}
