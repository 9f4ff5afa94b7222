/*
 * Loads and shows a MoPub rewarded ad by unit ID through the SDK's static API. It has no listener
 * of its own: MoPubAdapter routes rewarded callbacks to it by unit ID. The SDK's activity is
 * refreshed before each load and show.
 */
package com.cleversolutions.adapters.mopub

import android.app.Activity
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubRewardedAdManager
import com.mopub.mobileads.MoPubRewardedAds

internal class MoPubRewardedAdapter(private val unitId: String) : MediationAgent() {

    fun getUnitId(): String = unitId

    private fun updateActivity() {
        val ctx = context
        // The activity is updated only when the context is an Activity; otherwise the call is
        // skipped.
        if (ctx is Activity)
            MoPubRewardedAdManager.updateActivity(ctx)
    }

    override fun setup() {
        updateActivity()
        val location = AndroidAds.targeting.location
        val keywords = MoPubAdapter.keywords.buildKeywords()
        // Keyword split matches the other agents. The location is passed even when it is null.
        val params = if (keywords.isEmpty())
            MoPubRewardedAdManager.RequestParameters("gmext", "", location)
        else
            MoPubRewardedAdManager.RequestParameters("", keywords, location)

        MoPubRewardedAds.loadRewardedAd(unitId, params)
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && MoPubRewardedAds.hasRewardedAd(unitId)

    override fun onPrepare() {
        postSetup()
    }

    override fun showAd() {
        updateActivity()
        MoPubRewardedAds.showRewardedAd(unitId)
    }
}
