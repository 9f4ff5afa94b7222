/*
 * Loads one banner view for a zone through the SDK and reports the outcome to the banner agent
 * base. onPrepare builds the custom attributes, which can carry a bid creative, and starts the
 * request with the nested listener. The listener's callbacks filter by zone id and then call
 * postLoaded, postFailure, postShown or notifyAdClicked. The loaded view stays in adView until
 * destroy passes it to dispatchTarget and clears it.
 */
package com.cleversolutions.adapters.adcolony

import android.view.View
import com.adcolony.sdk.e
import com.adcolony.sdk.f
import com.adcolony.sdk.p
import com.cleversolutions.ads.mediation.BannerMediationAgent

internal class AdColonyBanner(
    private val zone: String,
    private val adm: String?
) : BannerMediationAgent() {

    /**
     * Set only from the listener, and only after the view passes the visibility check.
     */
    override var adView: e? = null
        private set
    private val listener = BannerListener(this)

    /**
     * Runs the base cleanup first, then calls b() on targets that are SDK e views; other target
     * types get only the base cleanup.
     */
    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is e) target.b()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(adView)
        adView = null
    }

    /**
     * The adm attribute is added whenever adm is non-null, even when it is empty; an empty string
     * only skips the log line.
     */
    override fun onPrepare() {
        val adCustomAttribute = com.adcolony.sdk.c()
        if (adm != null) {
            if (adm.isNotEmpty()) logInfo("Load ad with adm : $adm")
            adCustomAttribute.a("adm", adm)
        }
        // Indexes 1 and 2 pick their own constants; every other index, including 0, falls back to
        // d.b.
        val type = when (getSizeIndex()) {
            1 -> com.adcolony.sdk.d.c
            2 -> com.adcolony.sdk.d.a
            else -> com.adcolony.sdk.d.b
        }
        // The request starts before super.onPrepare runs.
        com.adcolony.sdk.b.a(zone, listener, type, adCustomAttribute)
        super.onPrepare()
    }

    private class BannerListener(private val agent: AdColonyBanner) : f() {
        override fun a(ad: e?) {
            if (ad == null) {
                agent.postFailure("Loaded Null view")
                return
            }
            // Callbacks for other zones are ignored, so this listener never reacts to another
            // agent's request.
            if (agent.zone == ad.zoneId) {
                // Writing VISIBLE and reading it back detects a view that does not become visible.
                // Such a view goes to dispatchTarget and the load fails instead of being reported
                // as loaded.
                ad.visibility = View.VISIBLE
                if (ad.visibility != View.VISIBLE) {
                    agent.dispatchTarget(ad)
                    agent.postFailure("Ad blocked by OS", 360f)
                } else {
                    // Any view already attached is detached before the new one is stored and the
                    // load is reported.
                    agent.detachView()
                    agent.setAdView(ad)
                    agent.postLoaded()
                }
            }
        }

        override fun a(zone: p?) {
            if (zone != null && agent.zone == zone.a()) {
                // Only zone type 1 is accepted here. For a matching banner zone the failure then
                // splits on e() into No Fill or an invalid zone.
                if (zone.d() != 1) {
                    agent.postFailure("Ad Zone have not Banner format")
                } else {
                    if (zone.e())
                        agent.postFailure("No Fill")
                    else agent.postFailure("Ad Zone invalid")
                }
            }
        }

        override fun b(ad: e?) {
            if (agent.zone == ad?.zoneId) {
                agent.postShown()
            }
        }

        override fun c(ad: e?) {}

        override fun d(ad: e?) {
            if (agent.zone == ad?.zoneId) {
                agent.notifyAdClicked()
            }
        }

        override fun e(ad: e?) {
        }
    }

    private fun setAdView(adView: e?) {
        this.adView = adView
    }
}
