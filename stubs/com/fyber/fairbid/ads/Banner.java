// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads;

import com.fyber.fairbid.ads.banner.BannerListener;

public final class Banner {
    private static volatile BannerListener listener;

    private Banner() {
    }

    public static void setBannerListener(BannerListener l) {
        listener = l;
    }

    public static BannerListener getBannerListener() {
        return listener;
    }
}
