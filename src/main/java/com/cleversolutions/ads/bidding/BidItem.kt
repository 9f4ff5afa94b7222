package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings2
import com.cleversolutions.internal.bidding.BidRequestTask
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.RetryState
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.HttpURLConnection

/**
 * One network's bid for an ad type (code 1 banner, 2 interstitial, 4 rewarded). HTTP bidders
 * (needsNotice) get win and loss notices through the nurl and lurl of their response.
 */
abstract class BidItem(val adType: Int, val data: MediationSettings2, private val notice: Boolean) : RetryState(), AdStatus {

    override val netName: String
        get() = data.net

    override val bidValue: Double
        get() = price

    override val default: Int
        get() = 0

    var bidNet = ""
        get() = field.ifEmpty { netName }

    var floor = 0.0

    var response: BidResponse? = null
        private set

    var agent: MediationAgent? = null

    private var loadTracker: WeakReference<BidRequestTask>? = null

    val price: Double
        get() = response?.price ?: 0.0

    val isFilled: Boolean
        get() = response != null

    val isDelayPassed: Boolean
        get() = canLoad()

    fun needsNotice() = notice

    /**
     * Requests a bid; the result is reported with setResponse or fail.
     */
    abstract fun load(context: Context, testMode: Boolean, settings: AdSettings, floor: String)

    abstract fun createAgent(): MediationAgent

    internal fun setLoadTracker(ref: WeakReference<BidRequestTask>) {
        loadTracker = ref
    }

    fun setResponse(response: BidResponse) {
        this.response = response
        cancel()
        loadTracker?.get()?.onBidSuccess(this)
    }

    /**
     * Drops any response and waits delayMs before the next request.
     */
    open fun fail(error: BidError, connection: HttpURLConnection?, delayMs: Long) {
        response = null
        scheduleRetry(delayMs, 3)
        loadTracker?.get()?.onBidFailure(this, error)
    }

    internal fun bindAgent(agent: MediationAgent, manager: BiddingManager) {
        this.agent = agent
        agent.initialize(AdType.entries.first { it.flag == adType }, manager, price, data)
    }

    /**
     * The bid is spent once its agent is taken for a show.
     */
    open fun release() {
        response = null
    }

    open fun sendWin(clearingPrice: Double, callback: BidCallback) {
        val response = response
        val url = response?.obj?.optString("nurl").orEmpty()
        if (notice && url.isNotEmpty()) {
            DeviceInfo.sendWinLossRequest(DeviceInfo.replaceAuctionMacros(url, clearingPrice, 0, response!!), callback, netName)
        } else {
            callback.onSuccess(JSONObject())
        }
    }

    open fun sendLoss(lossCode: Int, clearingPrice: Double) {
        val response = response ?: return
        val url = response.obj.optString("lurl")
        if (notice && url.isNotEmpty()) {
            DeviceInfo.sendWinLossRequest(DeviceInfo.replaceAuctionMacros(url, clearingPrice, lossCode, response), null, netName)
        }
        this.response = null
    }
}
