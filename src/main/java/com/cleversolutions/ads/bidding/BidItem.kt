package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.internal.AdsPreferences
import com.cleversolutions.internal.bidding.BidRequestTask
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.RetryState
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * One network's bid for an ad type (code 1 banner, 2 interstitial, 4 rewarded). HTTP bidders
 * (needsNotice) get win and loss notices through the nurl and lurl of their response.
 */
abstract class BidItem(val adType: Int, val data: MediationSettings, private val notice: Boolean) : RetryState(), AdStatus {

    override val netName: String
        get() = data.net

    override val bidValue: Double
        get() = price

    override val default: Int
        get() = 0

    /**
     * An empty value reads as netName, so assigning an empty string restores the default.
     */
    var bidNet = ""
        get() = field.ifEmpty { netName }

    var floor = 0.0

    var response: BidResponse? = null
        private set

    var agent: MediationAgent? = null

    /**
     * Weak, so a bid does not keep its request task alive.
     */
    private var requestTask: WeakReference<BidRequestTask>? = null

    /**
     * The bid that onBidResponse read from the last HTTP answer; completeBid takes it as the
     * response.
     */
    protected var bidResponse: BidResponse? = null

    /**
     * The impression id an HTTP bidder sends; the answer's bid must carry it as its impid.
     */
    private var requestId = ""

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

    internal fun setRequestTask(ref: WeakReference<BidRequestTask>) {
        requestTask = ref
    }

    fun setResponse(response: BidResponse) {
        // Set before the task is told, so onBidSuccess already sees price and isFilled.
        this.response = response
        cancel()
        requestTask?.get()?.onBidSuccess(this)
    }

    /**
     * Drops any response and waits delayMs before the next request.
     */
    open fun fail(error: BidError, connection: HttpURLConnection?, delayMs: Long) {
        // Cleared before the task is told, so isFilled is false inside onBidFailure.
        response = null
        scheduleRetry(delayMs, 3)
        requestTask?.get()?.onBidFailure(this, error)
    }

    /**
     * A request still running when its time runs out fails, so the round moves on to the next bid;
     * an answer after that is taken as a bid after the timeout.
     */
    override fun delayNext() {
        // Read before super.delayNext(), which can change the state.
        val requesting = state == 1
        super.delayNext()
        if (requesting) requestTask?.get()?.onBidFailure(this, BidError("Timeout"))
    }

    protected fun setRequestId(id: String) {
        requestId = id
    }

    protected fun getRequestId(): String = requestId

    protected fun generateId(length: Int = 24): String = DeviceInfo.generateRandomId(length)

    open fun setRequestHeaders(connection: HttpURLConnection) {
        connection.setRequestProperty("Content-Type", "application/json")
    }

    /**
     * POSTs an OpenRTB body on the calling (IO) thread, with a sixth of the request interval (the
     * unit's time limit) to connect and to read: 200 goes to onBidResponse, any other answer to
     * fail with the connection, so its headers are still readable there.
     */
    protected fun sendRequest(url: String, body: String) {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            // With the 60 000 ms interval, each limit is 10 000 ms.
            connection.connectTimeout = AdsPreferences.Timing.getInterval() / 6
            connection.readTimeout = AdsPreferences.Timing.getInterval() / 6
            connection.requestMethod = "POST"
            connection.doOutput = true
            setRequestHeaders(connection)
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            if (code == HttpURLConnection.HTTP_OK) {
                // A body that is not JSON throws into the catch below and fails the bid.
                onBidResponse(JSONObject(connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }))
            } else {
                // fail runs before the disconnect in finally, so the connection can still be read
                // there.
                fail(BidError(code, "Error:$code " + DeviceInfo.readErrorBody(connection), null), connection, -1L)
            }
        } catch (e: Exception) {
            // No connection is passed for exceptions.
            fail(BidError(e.toString()), null, -1L)
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Reads the bid for this request's impression into bidResponse; the bidder checks it, then
     * calls completeBid or fail.
     */
    protected open fun onBidResponse(response: JSONObject) {
        bidResponse = DeviceInfo.parseBidResponse(response, getRequestId())
    }

    protected fun completeBid() {
        val bid = bidResponse
        // 204 marks an answer with no bid for this request's impression.
        if (bid == null) fail(BidError(204, "Loaded empty Bid", null), null, -1L)
        else setResponse(bid)
    }

    internal fun bindAgent(agent: MediationAgent, manager: BiddingManager) {
        this.agent = agent
        // first throws if adType matches no AdType flag; 0 maps to None.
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
            // A non-empty nurl means response was not null, which the !! relies on.
            DeviceInfo.sendWinLossRequest(DeviceInfo.replaceAuctionMacros(url, clearingPrice, 0, response!!), callback, netName)
        } else {
            // The callback is always answered, with an empty object when no notice goes out.
            callback.onSuccess(JSONObject())
        }
    }

    open fun sendLoss(lossCode: Int, clearingPrice: Double) {
        // Without a response no notice is sent, so a second call does nothing.
        val response = response ?: return
        val url = response.obj.optString("lurl")
        if (notice && url.isNotEmpty()) {
            DeviceInfo.sendWinLossRequest(DeviceInfo.replaceAuctionMacros(url, clearingPrice, lossCode, response), null, netName)
        }
        // Cleared even when no loss notice was sent.
        this.response = null
    }
}
