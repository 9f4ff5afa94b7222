package com.cleversolutions.adapters.inmobi

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings2
import com.cleversolutions.basement.TaskScheduler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import org.json.JSONObject

class InMobiBiddingUnit(
    index: Int,
    settings: MediationSettings2,
    private val requestTimeout: Long
) : BiddingUnit(index, settings, false) {

    /**
     * Throws if no agent is bound; callers must only ask after loadAd or while a bid is active.
     */
    override fun getAgent(): MediationAgent {
        return currentAgent()!!
    }

    override fun requestBid(timeout: Double, listener: BidCallback) {
        listener.onResponse(JSONObject())
    }

    /**
     * An expired ad drops its agent and releases the unit, so the next round starts with no agent
     * bound.
     */
    override fun checkExpiry(index: Int, timeout: Double) {
        if (isExpired) {
            currentAgent()?.logInfo("Ad has Expired")
            setAgent(null)
            release()
        }
    }

    /**
     * adFormat 1 selects a banner agent; every other format falls back to the interstitial agent.
     */
    override fun loadAd(context: Context, index: Int, adSettings: AdSettings, floor: String) {
        bindAgent(
            if (adFormat == 1)
                InMobiBannerAgent(requestTimeout, this)
            else
                InMobiInterstitialAgent(requestTimeout, this)
        )
        // The SDK load runs on the main thread, and any exception there is turned into a bid
        // failure instead of escaping the scheduler.
        TaskScheduler.runOnMain {
            try {
                (currentAgent() as BiddingAgent).load2(context, this)
            } catch (e: Throwable) {
                reportFailure(e.toString())
            }
        }
    }

    private var sourceName: String = "InMobi"

    override fun getSourceName(): String {
        return sourceName
    }

    fun setSourceName(sourceName: String) {
        this.sourceName = sourceName
    }

    fun onBidReady(agent: MediationAgent, adMetaInfo: AdMetaInfo) {
        // Callbacks from an agent that is no longer the bound one are ignored, so a late response
        // from a replaced or expired load cannot overwrite the current bid.
        if (currentAgent() != agent) return
        val bidInfo = adMetaInfo.bidInfo
        // Falls back to "InMobi" when the bid info carries no ad source name.
        setSourceName(bidInfo.optString("adSourceName", "InMobi"))

        setBidResponse(
            BidResponse(
                bidInfo, "", "", "USD",
                adMetaInfo.bid, ""
            )
        )
        // Ready is signalled before finished so listeners see the stored response when the bid
        // completes.
        notifyBidReady()
        notifyBidFinished()
    }

    fun onBidFailed(agent: MediationAgent, requestStatus: InMobiAdRequestStatus) {
        if (currentAgent() != agent) return
        reportFailure(requestStatus.message)
    }

    interface BiddingAgent {
        fun load2(context: Context, unit: InMobiBiddingUnit)
    }
}
