package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidAgent
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings2
import org.json.JSONObject
import java.util.Locale

/**
 * Bid agent for MAX. No bid request is sent; the price is taken from the loaded ad.
 */
class AppLovinBidAgent(
    adType: Int,
    data: MediationSettings2,
    private val unitId: String,
    private val adapter: AppLovinAdapter
) : BidAgent(adType, data, false) {

    override var demand: String = "MAX"
    override var priceSource: Int = 1
        set(value) {
            if (field != value) {
                field = value
            }
        }

    override fun createAgent(): MediationAgent {
        return agent!!
    }

    /**
     * Answers at once with an empty JSON object. The real price is reported later from
     * onMaxAdLoaded.
     */
    override fun requestBid(timeOut: Double, listener: BidCallback) {
        listener.onResult(JSONObject())
    }

    /**
     * expire and priority are ignored; only the base isExpired flag decides.
     */
    override fun checkExpired(expire: Int, priority: Double) {
        if (isExpired) {
            agent?.logInfo("Ad has Expired")
            agent = null
            release()
        }
    }

    override fun isReady(): Boolean {
        // Also requires an attached agent that has finished loading.
        return super.isReady() && (agent ?: return false).isLoaded
    }

    override fun load(
        context: Context,
        tmax: Int,
        adSettings: AdSettings,
        floor: String
    ) {
        val agent: MediationAgent
        when (adType) {
            1 -> agent = AppLovinBannerAdapter(this)
            2 -> agent = AppLovinInterstitialAdapter(this)
            4 -> agent = AppLovinRewardedAdapter(this)
            else -> throw NotImplementedError()
        }
        attachAgent(agent)
        agent.markLoaded()
    }

    fun getSdk(): AppLovinSdk = adapter.notifyInitListeners()

    fun getUnitId(): String = unitId

    fun onMaxAdLoaded(agent: MediationAgent, maxAd: MaxAd?) {
        // Callbacks from an agent that was replaced or dropped on expiry are ignored.
        if (this.agent != agent) return

        if (maxAd == null) {
            agent.postFailure("Loaded but ad info is null")
            failBid("Loaded but ad info is null")
            return
        }

        var price: Double
        demand = maxAd.networkName
        val revenue = maxAd.revenue
        // Negative revenue means the price is unknown. The price is then estimated from the
        // network name, with priority and price source set to 2.
        if (revenue < 0.0) {
            agent.logError("Loaded with unknown price from $demand")
            agent.priority = 2
            priceSource = 2
            // Network names are mapped to the names used for estimation; unknown names pass
            // through unchanged.
            demand = when (demand.lowercase(Locale.ENGLISH)) {
                "applovin" -> adapter.net
                "facebook" -> "Facebook"
                "tiktok" -> "Pangle"
                else -> demand
            }
            price = priceCalculator.calculate(demand, adType)
        } else {
            agent.priority = 1
            priceSource = 1
            // Revenue is per impression, so times 1000 gives CPM, e.g. 0.0025 -> 2.5.
            price = revenue * 1000.0 // ecpm
        }

        val winResponse = JSONObject().put("demand", demand)
        notifySuccess(BidResponse(winResponse, "", "", "USD", price, ""))
        markReady()
        finish()
    }

    fun onMaxAdLoadFailed(agent: MediationAgent, unitId: String?, error: MaxError?) {
        if (this.agent != agent) return
        // A missing error is treated as no fill.
        if (error == null) {
            failBid("No Fill")
            return
        }
        notifyFailed(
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
