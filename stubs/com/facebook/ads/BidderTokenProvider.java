// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    /**
     * Fixed string here; the real SDK returns a token it generates.
     */
    public static String getBidderToken(Context context) {
        return "stand-in-bidder-token";
    }
}
