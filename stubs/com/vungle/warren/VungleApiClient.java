// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public final class VungleApiClient {
    private VungleApiClient() {}

    public enum WrapperFramework { vunglehbs }
}
