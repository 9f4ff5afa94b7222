// Stand-in for the Audience Network SDK (com.facebook.ads), written for this project's adapter: not the real SDK.
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError error);

    void onLoggingImpression(Ad ad);
}
