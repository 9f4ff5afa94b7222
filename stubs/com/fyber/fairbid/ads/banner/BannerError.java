// Stand-in for the FairBid SDK (com.fyber, com.fyber.fairbid), written for this project's adapter: not the real SDK.
package com.fyber.fairbid.ads.banner;

public final class BannerError {
    private final String message;

    BannerError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
