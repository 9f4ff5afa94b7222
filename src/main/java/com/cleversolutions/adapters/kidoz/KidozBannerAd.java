/*
 * Drives one SDK banner view for the mediation banner slot. onPrepare checks the error count,
 * refreshes the activity and calls postSetup. setup then reloads the existing view or creates,
 * configures and loads a new one for the current activity. Listener callbacks become postLoaded or
 * postFailure, and awaitingResponse lets only the first failure of a request through. destroy
 * hands the view to dispatchTarget, and destroyTarget detaches the listener and destroys the view.
 */
package com.cleversolutions.adapters.kidoz;

import android.app.Activity;
import android.view.View;

import com.cleversolutions.ads.mediation.BannerMediationAgent;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.BANNER_POSITION;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

public final class KidozBannerAd extends BannerMediationAgent implements KidozBannerListener {

    /**
     * Set when a load or show starts and cleared by the first failure callback, so repeated SDK
     * errors for one request produce a single postFailure.
     */
    private boolean awaitingResponse;
    /**
     * Counts consecutive banner errors; onBannerReady is the only reset, and above 3 onPrepare
     * stops loading.
     */
    private int failCount;

    private KidozBannerView bannerView;

    private Activity activity;

    public KidozBannerAd() {
        super(false);
    }

    private final void refreshActivity() {
        // A missing or finishing activity takes the old view down with it through destroy, which
        // also clears the field, so setup builds a fresh view for the current activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            destroy();
            activity = getContextService().getActivity();
        }
    }

    public KidozBannerView getBannerView() {
        return bannerView;
    }

    public void setBannerView(KidozBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    protected void destroyTarget(Object target) {
        super.destroyTarget(target);
        if (target instanceof KidozBannerView) {
            ((KidozBannerView) target).setKidozBannerListener(null);
            ((KidozBannerView) target).destroy();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // dispatchTarget routes the view to destroyTarget, which detaches this listener and
        // destroys the view.
        dispatchTarget(getBannerView());
        setBannerView(null);
        activity = null;
    }

    @Override
    public View getAdView() {
        return getBannerView();
    }

    @Override
    protected void setup() {
        KidozBannerView currentBanner = getBannerView();
        if (currentBanner != null) {
            currentBanner.load();
            // A reloaded view may already hold content, so it is reported as loaded without
            // waiting for onBannerReady.
            if (isAvailable()) {
                postLoaded();
            }
        } else {
            KidozBannerView newView = KidozSDK.getKidozBanner(activity);
            newView.setBannerPosition(BANNER_POSITION.BOTTOM_CENTER);
            newView.setKidozBannerListener(this);
            // The view is laid out but not shown; showing happens later in showAd.
            newView.setLayoutWithoutShowing();
            newView.setLayoutParams(createLayoutParams());
            setBannerView(newView);

            newView.load();
        }
    }

    @Override
    protected void onPrepare() {
        if (failCount > 3) {
            // After more than 3 errors in a row, e.g. failCount 4, every prepare fails with
            // "Session ignored" and 360 (6 * 60) as the second argument, without loading.
            postFailure("Session ignored", 6F * 60F);
        } else {
            refreshActivity();

            super.onPrepare();

            // Armed before postSetup so that errors raised during loading are counted and
            // reported.
            awaitingResponse = true;
            postSetup();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        KidozBannerView banner = getBannerView();
        if (banner != null) {
            banner.hide();
        }
    }

    @Override
    protected void showAd() {
        super.showAd();
        // Re-armed on show, so an error or no-offer while the banner is displayed is also reported
        // as a failure.
        awaitingResponse = true;
        getBannerView().show();
    }

    /**
     * Called when the banner is closed
     */
    @Override
    public void onBannerClose() {
        awaitingResponse = false;
        // A close is reported as a failure with 0 as the second argument, unlike the -1 used for
        // errors and no fill, and it ignores awaitingResponse.
        postFailure("Internal closed", 0f);
    }

    /**
     * Called when a banner has offer that can be shown
     */
    @Override
    public void onBannerReady() {
        failCount = 0;
        postLoaded();
    }

    /**
     * Called when the banner view is added
     */
    @Override
    public void onBannerViewAdded() {

    }

    /**
     * Called when an error occurs
     */
    @Override
    public void onBannerError(String eventMessage) {
        if (awaitingResponse) {
            awaitingResponse = false;

            // Drop the banner after too many errors in a row
            if (++failCount > 3) {
                destroy();
            }
            postFailure(eventMessage, -1f);
        }
    }

    /**
     * Called when no fill
     */
    @Override
    public void onBannerNoOffers() {
        if (awaitingResponse) {
            awaitingResponse = false;
            postFailure("No Fill", -1f);
        }
    }

}
