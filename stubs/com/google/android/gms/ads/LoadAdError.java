// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project's adapter: not the real SDK.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
