/*
 * Wraps a Yandex interstitial ad as a mediation agent. setup creates the ad, sets the placement
 * block id and this listener, loads it with the shared targeting and only then stores it.
 * Readiness comes from the SDK's isLoaded through checkReady. Load, failure, show, click and
 * dismissal callbacks map to postLoaded, postFailure, postShown, notifyAdClicked and
 * scheduleDispose.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

internal class YandexInterstitialAdapter(
    private val placement: String
) : MediationAgent(), InterstitialAdEventListener {

    /**
     * The getter returns false for this agent in every case.
     */
    override val isEnabled: Boolean
        get() = false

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

    override fun onPrepare() {
        // Unlike the banner adapter, the base onPrepare is not called here; only the setup is
        // posted.
        postSetup()
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && isReadyAsync()

    override fun setup() {
        val ad = InterstitialAd(contextService.context)
        ad.setBlockId(placement)
        ad.setInterstitialAdEventListener(this)
        val request = AdRequest.Builder().apply {
            AndroidAds.targeting.let { info ->
                if (info.age > 0) setAge(info.age.toString())
                if (info.gender == 1) {
                    setGender("male")
                } else if (info.gender == 2) {
                    setGender("female")
                }
                info.location?.let { setLocation(it) }
            }
        }.build()
        ad.loadAd(request)
        // The ad is stored after loadAd, so isLoaded stays false until setup has reached this
        // point.
        interstitialAd = ad
    }

    override fun showAd() {
        // Requires a prior setup; with no stored ad, the !! throws NullPointerException.
        interstitialAd!!.show()
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && interstitialAd != null

    override fun checkReady(): Boolean {
        return interstitialAd?.isLoaded == true
    }

    override fun onAdLoaded() = postLoaded()

    override fun onAdFailedToLoad(error: AdRequestError) = postFailure(error.description)

    override fun onAdShown() = postShown()

    override fun onLeftApplication() = notifyAdClicked()

    override fun onAdDismissed() = scheduleDispose()
}
