/*
 * Wraps a MAX rewarded ad as a mediation agent. onPrepare gets the ad through
 * MaxRewardedAd.getInstance, makes this adapter its listener and starts loading. Load results go
 * to the base agent and to bidAgent. Only the reward callback reports completion. Unlike the
 * interstitial adapter, it has no destroy override, so the ad object is never released here.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinRewardedAdapter(private val bidAgent: AppLovinBidAgent) : MediationAgent(),
    MaxRewardedAdListener {

    private var rewardedAd: MaxRewardedAd? = null

    override fun onPrepare() {
        // Obtained through getInstance rather than a constructor, keyed by the unit ID from
        // bidAgent.
        val adObj = MaxRewardedAd.getInstance(bidAgent.getUnitId(), bidAgent.getSdk(), activity)
        adObj.setListener(this)
        rewardedAd = adObj
        adObj.loadAd() // Start Load
    }

    override fun showAd() {
        // Passes the current activity to MAX before showing, since the instance was made with the
        // activity from onPrepare time.
        MaxRewardedAd.updateActivity(activity)
        rewardedAd!!.showAd()
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && rewardedAd?.isReady == true

// MaxRewardedAdListener implementation
    override fun onAdLoaded(maxAd: MaxAd?) {
        postLoaded()
        bidAgent.onMaxAdLoaded(this, maxAd)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        postFailure(error?.message)
        bidAgent.onMaxAdLoadFailed(this, adUnitId, error)
    }

    override fun onAdDisplayed(maxAd: MaxAd?) {
        postShown()
    }

    override fun onAdHidden(maxAd: MaxAd?) {
        scheduleDispose()
    }

    override fun onAdClicked(maxAd: MaxAd?) {
        notifyAdClicked()
    }

    override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
        onShowError("${error?.code} : ${error?.message}")
    }

    /**
     * Video start and video end are ignored, so a video watched to the end is not reported unless
     * onUserRewarded also fires.
     */
    override fun onRewardedVideoStarted(ad: MaxAd?) {
    }

    override fun onRewardedVideoCompleted(ad: MaxAd?) {

    }

    /**
     * The only place where completion is reported.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        notifyAdCompleted()
    }
}
