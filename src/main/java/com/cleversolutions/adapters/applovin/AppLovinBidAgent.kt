/*
 * Runs one bidding round for an AppLovin unit by creating a type-specific agent in load and
 * turning its MAX callbacks into a bid response or a bid failure. Each callback first checks that
 * it comes from the current agent, so results from stale agents are dropped. A known revenue
 * becomes the eCPM price, and an unknown one falls back to a price estimated for the normalized
 * network name. createAgent returns the agent made by load, so load must run first.
 */
package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.internal.bidding.DeviceInfo
import org.json.JSONObject
import java.util.Locale

class AppLovinBidAgent(
    adType: Int,
    data: MediationSettings,
    private val unitId: String,
    private val adapter: AppLovinAdapter
) : BidItem(adType, data, false) {

    /**
     * 1 marks a price taken from the reported revenue and 2 a price estimated by network.
     */
    var priceSource: Int = 1
        set(value) {
            if (field != value) {
                field = value
            }
        }

    override fun createAgent(): MediationAgent {
        // The bang operator throws unless load has already assigned an agent.
        return agent!!
    }

    override fun load(
        context: Context,
        testMode: Boolean,
        adSettings: AdSettings,
        floor: String
    ) {
        val agent: MediationAgent
        when (adType) {
            // adType 1, 2 and 4 pick the banner, interstitial and rewarded agents; any other type
            // throws.
            1 -> agent = AppLovinBannerAdapter(this)
            2 -> agent = AppLovinInterstitialAdapter(this)
            4 -> agent = AppLovinRewardedAdapter(this)
            else -> throw NotImplementedError()
        }
        // Stored before markLoading so that callbacks from this agent pass the identity checks
        // below.
        this.agent = agent
        agent.markLoading()
    }

    fun getSdk(): AppLovinSdk = adapter.requireSdk()

    fun getUnitId(): String = unitId

    fun onMaxAdLoaded(agent: MediationAgent, maxAd: MaxAd?) {
        // Callbacks from an agent replaced by a later load are ignored.
        if (this.agent != agent) return

        if (maxAd == null) {
            agent.postFailure("Loaded but ad info is null")
            fail(BidError("Loaded but ad info is null"), null, -1L)
            return
        }

        var price: Double
        bidNet = maxAd.networkName
        val revenue = maxAd.revenue
        // A negative revenue means the price is unknown: the bid gets priority 2 and an estimated
        // eCPM.
        if (revenue < 0.0) {
            agent.logError("Loaded with unknown price from $bidNet")
            agent.setPriority(2)
            priceSource = 2
            // Network names are normalized before the lookup: "applovin" becomes this adapter's
            // net, "facebook" becomes "Facebook", and "tiktok" becomes "Pangle".
            bidNet = when (bidNet.lowercase(Locale.ENGLISH)) {
                "applovin" -> adapter.net
                "facebook" -> "Facebook"
                "tiktok" -> "Pangle"
                else -> bidNet
            }
            price = DeviceInfo.getEcpm(bidNet, adType)
        } else {
            agent.setPriority(1)
            priceSource = 1
            // Revenue is per impression, so multiplying by 1000 gives eCPM; for example, 0.0025
            // becomes 2.5.
            price = revenue * 1000.0 // ecpm
        }

        // The winning demand network is reported in the response JSON, with the price in USD.
        val winResponse = JSONObject().put("demand", bidNet)
        setResponse(BidResponse(winResponse, "", "", "USD", price, ""))
    }

    fun onMaxAdLoadFailed(agent: MediationAgent, unitId: String?, error: MaxError?) {
        if (this.agent != agent) return
        // A missing error is treated as no fill.
        if (error == null) {
            fail(BidError("No Fill"), null, -1L)
            return
        }
        // The message and the ad load failure info are joined with "|" under the MAX error code.
        fail(
            BidError(
                error.code,
                "${error.message}|${error.adLoadFailureInfo}",
                null
            ),
            null,
            -1L
        )
    }
}
