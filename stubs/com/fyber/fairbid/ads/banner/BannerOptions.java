// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

public class BannerOptions {
    private final InternalBannerOptions internalOptions = new InternalBannerOptions();

    /**
     * The container is ignored here; the real SDK places the banner in it.
     */
    public BannerOptions placeInContainer(ViewGroup container) {
        return this;
    }

    public InternalBannerOptions getInternalOptions() {
        return internalOptions;
    }
}
