/*
 * Turns mediation settings into AdMob request objects: getAdSize maps the framework's banner size
 * to an AdMob size, and getAdRequest builds a request with privacy extras and an optional location
 * for a given agent.
 */
package com.cleversolutions.adapters.admob

import android.os.Bundle
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.ads.mediation.MediationAgent
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize as AdMobSize

internal object AdMobRequests {

    fun getAdSize(adSize: AdSize, contextProvider: ContextProvider): AdMobSize {
        return resolveAdSize(adSize, contextProvider)
    }

    private fun resolveAdSize(adSize: AdSize, contextProvider: ContextProvider): AdMobSize {
        // BANNER is tested first, then adaptive sizes. An adaptive size becomes an anchored
        // adaptive size for its width, and any size not matched falls back to BANNER.
        return when {
            adSize == AdSize.BANNER -> AdMobSize.BANNER
            adSize.isAdaptive -> AdMobSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                contextProvider.context, adSize.width
            )
            adSize == AdSize.LEADERBOARD -> AdMobSize.LEADERBOARD
            adSize == AdSize.MEDIUM_RECTANGLE -> AdMobSize.MEDIUM_RECTANGLE
            else -> AdMobSize.BANNER
        }
    }

    fun getAdRequest(agent: MediationAgent): AdRequest {
        return buildRequest(agent)
    }

    private fun buildRequest(agent: MediationAgent): AdRequest {

        val builder = AdRequest.Builder()
        val extras = Bundle()

        // A per-agent AM_gdpr value overrides the global consent: "0" adds npa=1 and any other
        // value adds nothing. Only when the value is absent does userConsent 2 add npa=1.
        var status = agent.getMapValue("AM_gdpr")
        if (status != null) {
            if (status == "0") extras.putString("npa", "1")
        } else if (agent.adsConfig.userConsent == 2) {
            extras.putString("npa", "1")
        }

        // For AM_ccpa the test is reversed: any value except "0" adds rdp=1, and only when the
        // value is absent does ccpaStatus 1 add it.
        status = agent.getMapValue("AM_ccpa")
        if (status != null) {
            if (status != "0") extras.putInt("rdp", 1)
        } else if (agent.adsConfig.ccpaStatus == 1) {
            extras.putInt("rdp", 1)
        }
        // The extras bundle is attached even when it is empty.
        builder.addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            extras
        )

        AndroidAds.targeting.location?.run {
            builder.setLocation(this)
        }
        return builder.build()
    }
}
