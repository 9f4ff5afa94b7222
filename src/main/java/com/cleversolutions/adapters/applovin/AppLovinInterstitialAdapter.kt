/*
 * Wraps a MAX interstitial as a mediation agent. onPrepare creates the ad, makes this adapter its
 * listener and starts loading at once. Load results go to the base agent and to bidAgent. Display,
 * hide, click and display-error callbacks map to postShown, scheduleDispose, notifyAdClicked and
 * onShowError. destroy releases the ad and clears the field.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinInterstitialAdapter(private val bidAgent: AppLovinBidAgent) : MediationAgent(),
    MaxAdListener {

    private var interstitialAd: MaxInterstitialAd? = null

    override fun destroy() {
        super.destroy()
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun onPrepare() {
        val adObj = MaxInterstitialAd(bidAgent.getUnitId(), bidAgent.getSdk(), activity)
        adObj.setListener(this)
        interstitialAd = adObj
        adObj.loadAd() // Start Load
    }

    override fun showAd() {
        // Throws if called before onPrepare or after destroy, because the field is null then.
        interstitialAd!!.showAd()
    }

    /**
     * True only when the base agent is available and the MAX ad reports ready; a null ad gives
     * false.
     */
    override val isAvailable: Boolean
        get() = super.isAvailable && interstitialAd?.isReady == true

// MaxAdListener implementation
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
}
