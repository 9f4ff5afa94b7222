/*
 * Loads and shows one interstitial or rewarded ad for a zone through the SDK. The inner listener
 * owns the loaded ad: loadAd starts the request, and the load callback stores the ad and posts
 * success. show, dispose and the later callbacks then all act on that stored ad. Load callbacks
 * are matched by zone, and later callbacks by identity with the stored ad, so events for other ads
 * are ignored.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.k
import com.adcolony.sdk.l
import com.adcolony.sdk.m
import com.adcolony.sdk.n
import com.adcolony.sdk.p
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationTag

internal class AdColonyFullscreen(
    zone: String,
    rewarded: Boolean,
    private val adm: String?
) : MediationAgent() {

    /**
     * It is an inner class, so its callbacks report straight through this agent's postLoaded,
     * postFailure and notify methods.
     */
    private val listener = FullscreenListener(zone, rewarded)

    override val isEnabled = false

    override fun destroy() {
        super.destroy()
        listener.dispose()
    }

    override fun onPrepare() {
        listener.loadAd(adm)
    }

    /**
     * The request is made in onPrepare; showAd here only calls show on the stored ad.
     */
    override fun showAd() {
        listener.show()
    }

    /**
     * True only when the base state is loaded and an ad is actually stored; dispose clears the ad,
     * which makes this false.
     */
    override val isLoaded: Boolean
        get() = super.isLoaded && listener.ad != null

    private inner class FullscreenListener(
        private val zone: String,
        private val rewarded: Boolean
    ) : l(), n, MediationTag {

        var ad: k? = null

        override fun a(ad: k?) {
            if (zone == ad?.d()) {
                // For rewarded agents the zone is looked up again and rejected when f() is false.
                // A null lookup result lets the load through.
                if (rewarded) {
                    val zone = com.adcolony.sdk.b.a(zone)
                    if (zone != null && !zone.f()) {
                        postFailure("Zone used for rewarded video have no reward option", 600f)
                        return
                    }
                }
                this.ad = ad
                postLoaded()
            }
        }

        override fun a(zone: p?) {
            if (zone != null && this.zone == zone.a()) {
                // Fullscreen zones must report type 0; a matching zone of any other type fails as
                // an invalid format.
                if (zone.d() != 0) {
                    postFailure("Ad Zone have invalid format")
                } else {
                    if (zone.e())
                        postFailure("No Fill")
                    else postFailure("Ad Zone invalid")
                }
            }
        }

        fun loadAd(adm: String?) {
            val adCustomAttribute = com.adcolony.sdk.c()
            // As in the banner agent, a non-null adm is always attached, and an empty one is only
            // left out of the log.
            if (adm != null) {
                if (adm.isNotEmpty()) logInfo("Load ad with adm : $adm")
                adCustomAttribute.a("adm", adm)
            }
            com.adcolony.sdk.b.a(zone, this, adCustomAttribute)
        }

        /**
         * Every call counts as completion; the reward argument is not inspected.
         */
        override fun a(reward: m) {
            notifyAdCompleted()
        }

        override fun b(ad: k?) {
            if (this.ad == ad) {
                postShown()
            }
        }

        fun show() {
            if (rewarded) com.adcolony.sdk.b.a(this)
            // Requires a stored ad: ad!! throws when none is loaded, and a false result from a()
            // becomes an exception for the caller. Rewarded agents first pass this listener to
            // b.a.
            if (!ad!!.a()) {
                throw Exception("Show failed. Look at AdColony console for details.")
            }
        }

        fun dispose() {
            ad?.i()
            ad = null
        }

        override fun c(ad: k?) {
            if (this.ad == ad) scheduleDispose()
        }

        override fun d(ad: k?) {
            // Expiry of the stored ad is reported through postFailure rather than a separate
            // event.
            if (this.ad == ad) postFailure("Content expiring", 1f)
        }

        override fun e(ad: k?) {
            if (this.ad == ad) notifyAdClicked()
        }

        override fun f(ad: k?) {}
    }
}
