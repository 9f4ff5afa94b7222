/*
 * Loads an interstitial through the AppLovin ad service and keeps the received ad until it is
 * shown. showAd builds a new AppLovinInterstitialAd for each show, attaches this agent for click
 * and display callbacks, and renders the stored ad. A display posts shown, and hiding schedules
 * disposal. isLoaded needs both the base state and a stored ad, so destroy makes the agent
 * unloaded.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAgent

class AppLovinInterstitialAgent(private val zone: String, private val sdk: AppLovinSdk)
    : MediationAgent(), AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {
    private var loadedAd: AppLovinAd? = null

    // AppLovinAdClickListener
    override fun adClicked(ad: AppLovinAd?) {
        notifyAdClicked()
    }

    // AppLovinAdDisplayListener
    override fun adDisplayed(ad: AppLovinAd?) {
        postShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        // Closing the ad schedules disposal of this agent.
        scheduleDispose()
    }

    // AppLovinAdLoadListener
    override fun adReceived(ad: AppLovinAd?) {
        // The ad is kept for showAd; a null ad is stored as is and makes isLoaded false.
        loadedAd = ad
        postLoaded()
    }

    override fun onPrepare() {
        if (zone.isEmpty()) {
            // With no zone, an interstitial-size ad is requested; otherwise the zone id decides
            // the ad.
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun showAd() {
        // A new display object is created for each show, using the agent's current context.
        val ad = AppLovinInterstitialAd.create(sdk, context)
        ad.setAdClickListener(this)
        ad.setAdDisplayListener(this)
        ad.showAndRender(loadedAd)
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorHandler.handleError(this, errorCode)
    }

    override fun destroy() {
        super.destroy()
        loadedAd = null
    }

    override val isLoaded: Boolean
        // Counts as loaded only while an ad object is held; destroy clears it.
        get() = super.isLoaded && loadedAd != null
}
