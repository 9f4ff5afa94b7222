package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * Rewarded agent. The incentivized ad object is created and preloaded in onPrepare, then shown in
 * showAd.
 */
class AppLovinRewardedAgent(private val zone: String, private val sdk: AppLovinSdk)
    : MediationAgent(), AppLovinAdClickListener,
    AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {
    private var rewardedAd: AppLovinIncentivizedInterstitial? = null

    // AppLovinAdClickListener
    override fun adClicked(ad: AppLovinAd?) {
        notifyAdClicked()
    }

    // AppLovinAdDisplayListener
    override fun adDisplayed(ad: AppLovinAd?) {
        postShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        scheduleDispose()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorHandler.handleError(this, errorCode)
    }

    // AppLovinAdLoadListener
    override fun adReceived(ad: AppLovinAd?) {
        postLoaded()
    }

    override fun onPrepare() {
        val incentivized = if (zone.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(sdk)
        } else AppLovinIncentivizedInterstitial.create(zone, sdk)
        rewardedAd = incentivized
        // This agent receives the preload result through adReceived or failedToReceiveAd.
        incentivized.preload(this)
    }

    override fun showAd() {
        // No reward listener is passed. Completion is read from videoPlaybackEnded, and this agent
        // also takes display and click callbacks.
        rewardedAd!!.show(context, null, this, this, this)
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
        // Only fully watched playback calls notifyAdCompleted; partial views do not.
        if (fullyWatched) {
            notifyAdCompleted()
        }
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
    }

    override fun destroy() {
        super.destroy()
        rewardedAd = null
    }

    override val isLoaded: Boolean
        // Readiness comes from the SDK object, which is null before onPrepare and after destroy.
        get() = super.isLoaded && rewardedAd?.isAdReadyToDisplay == true
}
