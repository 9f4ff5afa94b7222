package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAdapter(
    private val placement: String,
    private val bid: String?
) : MediationAgent(), InterstitialAdListener {
    private var interstitialAd: InterstitialAd? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(interstitialAd)
        interstitialAd = null
    }

    override fun setup() {
        // Each load destroys the previous object and replaces it with a new one.
        interstitialAd?.destroy()
        val adObj = InterstitialAd(activity, placement)
        interstitialAd = adObj

        val loadConfig = adObj.buildLoadAdConfig().withAdListener(this)
        if (bid != null) {
            loadConfig.withBid(bid)
            logError("Request with bid: $bid")
        }
        adObj.loadAd(loadConfig.build())
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && isReadyAsync()

    /**
     * Only setup is queued here. Loading happens in setup.
     */
    override fun onPrepare() {
        postSetup()
    }

    /**
     * The ad must exist, be loaded and not be invalidated. Before setup the field is null, so
     * this is false.
     */
    override fun checkReady(): Boolean {
        val adsObj = interstitialAd
        return adsObj != null && adsObj.isAdLoaded && !adsObj.isAdInvalidated
    }

    override fun showAd() {
        // Throws if setup never ran or after destroy.
        interstitialAd!!.show()
    }

// AdListener implementation
    override fun onAdLoaded(ad: Ad?) {
        postLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        notifyAdClicked()
    }

    override fun onError(ad: Ad?, error: AdError?) {
        postFailure(error?.errorMessage)
    }

    override fun onInterstitialDisplayed(ad: Ad?) {
        postShown()
    }

    override fun onInterstitialDismissed(ad: Ad?) {
        // Dismissal ends the impression, so the agent is queued for disposal.
        scheduleDispose()
    }

    override fun onLoggingImpression(ad: Ad?) {

    }
}
