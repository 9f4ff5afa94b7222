// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project's adapter: not the real SDK.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
