// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads), written for this project's adapter: not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Activity activity) {
        super(activity != null ? activity : sdk.getApplicationContext());
        this.adUnitId = adUnitId;
        int w = format == MaxAdFormat.MREC ? 300 : format == MaxAdFormat.LEADER ? 728 : 320;
        int h = format == MaxAdFormat.MREC ? 250 : format == MaxAdFormat.LEADER ? 90 : 50;
        float density = getContext().getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(Math.round(w * density), Math.round(h * density)));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Makes no request: on the main thread any non-empty ad unit id gets a load and an empty one a
     * no-fill error, where the SDK fetches a banner over the network.
     */
    public void loadAd() {
        MaxAdViewAdListener l = listener;
        MaxAds.post(() -> {
            if (destroyed || l == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                l.onAdLoadFailed(adUnitId, MaxAds.error(MaxAds.NO_FILL, "No Fill"));
            } else {
                l.onAdLoaded(MaxAds.ad());
            }
        });
    }

    public void stopAutoRefresh() {}

    public void destroy() {
        destroyed = true;
    }
}
