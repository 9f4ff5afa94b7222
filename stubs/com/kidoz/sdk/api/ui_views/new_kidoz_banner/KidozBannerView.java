// Stand-in for the Kidoz SDK (com.kidoz.sdk.api), written for this project's adapter: not the real SDK.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

public class KidozBannerView extends View {
    private KidozBannerListener listener;

    public KidozBannerView(Context context) {
        super(context);
    }

    public void setBannerPosition(BANNER_POSITION position) {
    }

    public void setKidozBannerListener(KidozBannerListener listener) {
        this.listener = listener;
    }

    public void setLayoutWithoutShowing() {
        setVisibility(INVISIBLE);
    }

    /**
     * Reports ready whenever the SDK is initialised, without fetching an ad, and no-offers is
     * never reported.
     */
    public void load() {
        postMain(() -> {
            if (listener == null) return;
            if (KidozSDK.isInitialised()) listener.onBannerReady();
            else listener.onBannerError("SDK not initialised");
        });
    }

    public void show() {
        setVisibility(VISIBLE);
        postMain(() -> {
            if (listener != null) listener.onBannerViewAdded();
        });
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void destroy() {
        listener = null;
    }

    private static void postMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
