// Stand-in for the Vungle SDK (com.vungle.warren), written for this project's adapter: not the real SDK.
package com.vungle.warren;

public final class VungleSettings {
    private VungleSettings() {}

    /**
     * Every setting is discarded here, unlike the real SDK.
     */
    public static final class Builder {
        public Builder setAndroidIdOptOut(boolean optOut) { return this; }

        public Builder setMinimumSpaceForAd(long bytes) { return this; }

        public Builder setMinimumSpaceForInit(long bytes) { return this; }

        public Builder disableBannerRefresh() { return this; }

        public VungleSettings build() { return new VungleSettings(); }
    }
}
