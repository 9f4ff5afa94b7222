/*
 * Full-screen agent for one Vungle placement with optional ad markup. onPrepare reports loaded at
 * once when Vungle.canPlayAd is true, and otherwise calls Vungle.loadAd with this agent as the
 * listener. Callbacks whose placementId matches are mapped to loaded, failure, click, completion,
 * shown and dispose. isAvailable also requires canPlayAd, so an ad that can no longer be played
 * stops counting as available.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import com.vungle.warren.error.a_2
import com.vungle.warren.r
import com.vungle.warren.u

internal class VungleInterstitialAd(
    private val placementId: String,
    private val adMarkup: String?
) : MediationAgent(), r, u {

    override val isAvailable: Boolean
        get() = super.isAvailable && Vungle.canPlayAd(placementId, adMarkup)

    override fun onPrepare() {
        if (Vungle.canPlayAd(placementId, adMarkup)) {
            postLoaded()
        } else {
            Vungle.loadAd(placementId, adMarkup, AdConfig(), this)
        }
    }

    override fun showAd() {
        // A fresh AdConfig is built for each show and carries the current adsConfig.muteAdSounds
        // value.
        Vungle.playAd(placementId, adMarkup, AdConfig().apply {
            a(adsConfig.muteAdSounds)
        }, this)
    }

    override fun a(placementId: String?) {
        // The parameter shadows the field, so the comparison uses this.placementId to accept only
        // this agent's placement.
        if (placementId == this.placementId) {
            postLoaded()
        }
    }

    // Error code 1 is reported as no fill
    override fun a(placementId: String?, error: a_2?) {
        if (placementId == this.placementId)
            if (error != null && error.a() == 1)
                postFailure("No Fill")
            else postFailure(error?.localizedMessage ?: "Unknown error")
    }

    override fun c(placementId: String?) {
        if (placementId == this.placementId)
            notifyAdClicked()
    }

    override fun d(placementId: String?) {
        if (placementId == this.placementId)
            // Completion is reported separately from dispose, which happens in e.
            notifyAdCompleted()
    }

    override fun e(placementId: String?) {
        if (placementId == this.placementId)
            scheduleDispose()
    }

    override fun g(placementId: String?) {
        if (placementId == this.placementId)
            postShown()
    }

    /**
     * These callbacks have no effect for this agent.
     */
    override fun a(placementId: String?, completed: Boolean, clicked: Boolean) {}
    override fun b(placementId: String?) {}
    override fun f(placementId: String?) {}
    override fun h(placementId: String?) {}
}
