/*
 * Runs one InMobi bid for a mediation bid item and turns InMobi's answer into a bid result or a
 * bid failure. load creates a banner or interstitial agent, starts it on the main thread, and the
 * agent later calls onBidReady or onBidFailed. createAgent then hands that same agent back, so it
 * must only be called after load.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import org.json.JSONObject

class InMobiBiddingUnit(
    adType: Int,
    settings: MediationSettings,
    private val placementId: Long
) : BidItem(adType, settings, false) {

    override fun createAgent(): MediationAgent {
        // Throws if load has not yet assigned an agent.
        return agent!!
    }

    override fun sendWin(clearingPrice: Double, listener: BidCallback) {
        // Acknowledges the win at once with an empty JSONObject, whatever the clearing price.
        listener.onSuccess(JSONObject())
    }

    override fun load(context: Context, testMode: Boolean, adSettings: AdSettings, floor: String) {
        // An adType of 1 gets a banner agent and every other value gets an interstitial agent;
        // each new load replaces the previous agent.
        agent = (
            if (adType == 1)
                InMobiBannerAgent(placementId, this)
            else
                InMobiInterstitialAgent(placementId, this)
        )
        // Loading runs on the main thread, and any exception it throws is reported as a bid
        // failure instead of escaping the task.
        TaskScheduler.runOnMain {
            try {
                (agent as BiddingAgent).load(context, this)
            } catch (e: Throwable) {
                fail(BidError(e.toString()), null, -1L)
            }
        }
    }

    fun getSourceName(): String {
        return bidNet
    }

    fun setSourceName(sourceName: String) {
        bidNet = sourceName
    }

    fun onBidReady(agent: MediationAgent, adMetaInfo: AdMetaInfo) {
        // Callbacks from an agent that a later load has replaced are ignored, so a stale answer
        // cannot settle the current bid.
        if (this.agent != agent) return
        val bidInfo = adMetaInfo.bidInfo
        // Uses the bid's "adSourceName" as the source name, or "InMobi" when it is absent.
        setSourceName(bidInfo.optString("adSourceName", "InMobi"))

        setResponse(
            BidResponse(
                bidInfo, "", "", "USD",
                adMetaInfo.bid, ""
            )
        )
    }

    fun onBidFailed(agent: MediationAgent, requestStatus: InMobiAdRequestStatus) {
        if (this.agent != agent) return
        fail(BidError(requestStatus.message), null, -1L)
    }

    interface BiddingAgent {
        fun load(context: Context, unit: InMobiBiddingUnit)
    }
}
