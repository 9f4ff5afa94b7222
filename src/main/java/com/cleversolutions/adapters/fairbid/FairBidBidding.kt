/*
 * Bridges a FairBid ad into the bidding flow as a BidItem. load builds an ad agent for the ad type
 * and marks it loading, and that agent later reports back through onImpression or onLoadError.
 * onImpression turns the impression data into a BidResponse with either a reported or an estimated
 * CPM, and records which case applied in priceStatus, which the default property exposes.
 * Callbacks from any agent other than the current one are ignored.
 */
package com.cleversolutions.adapters.fairbid

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.internal.bidding.DeviceInfo
import com.fyber.fairbid.ads.ImpressionData
import org.json.JSONObject

class FairBidBidding(
    adType: Int, data: MediationSettings, placementId: Int
) : BidItem(adType, data, false) {
    private val placementId = placementId
    /**
     * 1 when the price came from the impression, 2 when it was estimated; starts at 1.
     */
    private var priceStatus = 1

    override fun createAgent(): MediationAgent {
        return agent!!
    }

    /**
     * Succeeds at once with an empty JSON object.
     */
    override fun sendWin(price: Double, callback: BidCallback) {
        callback.onSuccess(JSONObject())
    }

    fun setPriceStatus(priceStatus: Int) {
        this.priceStatus = priceStatus
    }

    override fun load(context: Context, testMode: Boolean, adSettings: AdSettings, floor: String) {
        val agent: MediationAgent = when (adType) {
            1 -> FairBidBannerAd(this)
            // Interstitial and rewarded agents get the placement ID as a string, while the banner
            // agent only gets this item.
            2 -> FairBidInterstitialAd(placementId.toString(), this)
            4 -> FairBidRewardedAd(placementId.toString(), this)
            else -> TODO()
        }
        this.agent = agent
        agent.markLoading()
    }

    override val default: Int
        get() = priceStatus

    fun getSourceName(): String = bidNet

    fun getPlacementId(): Int {
        return placementId
    }

    fun setSourceName(name: String) {
        bidNet = name
    }

    fun onImpression(agent: MediationAgent, info: ImpressionData) {
        if (agent != this.agent) return

        setSourceName(info.demandSource ?: "FairBid")

        val cpm: Double
        val netRevenue = info.netPayout
        // A negative payout or an undisclosed price falls back to an estimated CPM from DeviceInfo
        // for the source, with priority and status set to 2. A source of "facebook" in any letter
        // case is renamed "Facebook" before that lookup.
        if (netRevenue < 0.0 ||
            info.priceAccuracy == ImpressionData.PriceAccuracy.UNDISCLOSED
        ) {
            agent.logError("Loaded with unknown price from ${getSourceName()}")
            agent.setPriority(2)
            setPriceStatus(2)
            if (getSourceName().equals("facebook", true)) setSourceName("Facebook")
            cpm = DeviceInfo.getEcpm(getSourceName(), adType)
        }
        else {
            agent.setPriority(1)
            setPriceStatus(1)
            // Multiplies the payout by 1000, so a payout of 0.0025 gives a CPM of 2.5.
            cpm = netRevenue * 1000.0
        }
        val response = JSONObject().put("demand", getSourceName())
        setResponse(BidResponse(response, "", "", info.currency, cpm, ""))
        // The response is set before the loaded step so that listeners reading it see the final
        // price.
        agent.postLoaded()
    }

    fun onLoadError(agent: MediationAgent, error: String) {
        if (agent != this.agent) return
        agent.postFailure(error)
        fail(BidError(204, error, null), null, -1L)
    }
}
