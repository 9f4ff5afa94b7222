// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public final class Plugin {
    private Plugin() {}

    public static void addWrapperInfo(VungleApiClient.WrapperFramework framework, String version) {}
}
