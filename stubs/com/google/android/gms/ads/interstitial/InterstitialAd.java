// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), written for this project's adapter: not the real SDK.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Unlike the real SDK, which fetches ads over the network, load succeeds here for any non-empty ad
 * unit ID, and show ignores the Activity and displays nothing, only posting showed and dismissed.
 */
public final class InterstitialAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback callback;

    private InterstitialAd() {}

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(
                            new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                } else {
                    loadCallback.onAdLoaded(new InterstitialAd());
                }
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        MAIN.post(new Runnable() {
            @Override public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
            }
        });
        MAIN.post(new Runnable() {
            @Override public void run() {
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
