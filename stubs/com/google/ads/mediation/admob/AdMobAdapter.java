// Stand-in for the Google Mobile Ads AdMob mediation adapter class (com.google.ads.mediation.admob), written for this project's adapter: not the real SDK.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
