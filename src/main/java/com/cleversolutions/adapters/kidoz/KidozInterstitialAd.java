/*
 * Serves interstitial or rewarded ads, as chosen by the ad type given at construction, through one
 * SDK interstitial object. onPrepare calls postSetup, which leads to setup. setup refreshes the
 * activity, then reports an already loaded ad, reloads an existing one, or creates and registers a
 * new one. SDK callbacks map to postLoaded, postFailure, postShown, scheduleDispose and
 * notifyAdCompleted, with awaitingResponse limiting failures to one per request.
 * releaseInterstitial detaches the listeners, unregisters the package change receiver and clears
 * the activity.
 */
package com.cleversolutions.adapters.kidoz;

import android.app.Activity;

import com.cleversolutions.ads.mediation.MediationAgent;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public final class KidozInterstitialAd extends MediationAgent
        implements BaseInterstitial.IOnInterstitialEventListener, BaseInterstitial.IOnInterstitialRewardedEventListener {
    private boolean awaitingResponse;
    private int failCount;

    private final KidozInterstitial.AD_TYPE kidozAdType;


    private KidozInterstitial interstitial;

    private Activity activity;

    public KidozInterstitialAd(KidozInterstitial.AD_TYPE kidozAdType) {
        this.kidozAdType = kidozAdType;
    }


    private final void refreshActivity() {
        // Replacing the activity first releases the old ad and its receiver, then registers the
        // receiver on the new activity, so each interstitial is built for the activity it is tied
        // to.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            releaseInterstitial();

            Activity currentActivity = getActivity();
            KidozSDK.registerPackageChangeReceiver(currentActivity);
            activity = currentActivity;
        }
    }

    private final void releaseInterstitial() {
        if (interstitial != null) {
            interstitial.setOnInterstitialEventListener(null);
            interstitial.setOnInterstitialRewardedEventListener(null);
        }
        interstitial = null;
        // Unregistering uses the old activity before the field is cleared.
        KidozSDK.unregisterPackageChangeReceiver(activity);
        activity = null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    protected void setup() {
        refreshActivity();
        KidozInterstitial adObject = interstitial;
        if (adObject != null) {
            // An ad that is still loaded is reported at once without calling loadAd again.
            if (adObject.isLoaded()) {
                // ad already exists
                postLoaded();
                return;
            }
            adObject.loadAd();
            return;
        }
        adObject = new KidozInterstitial(activity, kidozAdType);
        adObject.setOnInterstitialEventListener(this);
        // The reward listener is attached only for rewarded video, so onRewardReceived fires only
        // for that type.
        if (kidozAdType == KidozInterstitial.AD_TYPE.REWARDED_VIDEO) {
            adObject.setOnInterstitialRewardedEventListener(this);
        }
        interstitial = adObject;
        adObject.loadAd();
    }

    @Override
    public boolean isAvailable() {
        // Availability also requires a live SDK object that reports loaded; after
        // releaseInterstitial it is always false.
        return super.isAvailable() && interstitial != null && interstitial.isLoaded();
    }

    @Override
    protected void onPrepare() {
        if (failCount > 3) {
            postFailure("Session ignored", 6F * 60F);
        } else {
            awaitingResponse = true;
            postSetup();
        }
    }

    @Override
    protected void showAd() {
        interstitial.show();
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded() && KidozSDK.isInitialised();
    }

    @Override
    public void onLoadFailed() {
        if (awaitingResponse) {
            awaitingResponse = false;
            // The fourth consecutive failure drops the interstitial and its activity, and
            // onPrepare then refuses further loads until failCount is reset by onReady.
            if (++failCount > 3) {
                releaseInterstitial();
            }
            postFailure("Load Failed", -1f);
        }
    }

    @Override
    public void onOpened() {
        postShown();
    }

    @Override
    public void onClosed() {
        // Closing schedules disposal of this agent rather than reporting a result.
        scheduleDispose();
    }

    @Override
    public void onNoOffers() {
        if (awaitingResponse) {
            awaitingResponse = false;
            postFailure("No Fill", -1f);
        }
    }

    @Override
    public void onReady() {
        failCount = 0;
        postLoaded();
    }

    @Override
    public void onRewardedStarted() {

    }

    @Override
    public void onRewardReceived() {
        // Completion is reported only when the reward arrives; onRewardedStarted does nothing.
        notifyAdCompleted();
    }

}
