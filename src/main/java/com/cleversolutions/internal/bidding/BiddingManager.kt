/*
 * Holds the bid list for one ad request and moves the chosen bid from bidding result to loaded ad.
 * startRequest runs a single BidRequestTask, and onRequestDone sorts the list with compareBids,
 * takes the top bid as currentBid when any bid was filled, and starts the controller's waterfall.
 * The waterfall outcome arrives through sendWinsWaterfall or sendLosesWaterfall, each posting one
 * NoticeTask. A finished win notice loads the bid's agent, whose success sends loss notices to the
 * other bids and whose failure re-sorts the list and restarts the waterfall with the next filled
 * bid. requestTask and noticeTask each allow one task at a time, and calls made while a task is
 * pending are only logged.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CasAnalytics
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.mediation.AdRequest
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimer
import java.util.Comparator

internal class BiddingManager(
    val type: AdType,
    val controller: AdRequest,
    val bidItems: MutableList<BidItem>
) : MediationCallback, MediationLogger, Comparator<BidItem> {

    /**
     * Bid offered to the waterfall; cleared when its agent is handed out, when the waterfall beats
     * it, or when no filled bid tops the list after a re-sort.
     */
    var currentBid: BidItem? = null
        private set
    private var requestTask: BidRequestTask? = null
    private var noticeTask: NoticeTask? = null
    /**
     * Evaluates to -4.0 when there is no current bid, below any non-negative price.
     */
    val currentPrice get() = currentBid?.price ?: -4.0
    /**
     * Tracks the agent load started by loadAgent; the success, failure and exception paths all
     * cancel it.
     */
    private val loadTracker = UnitTimer()


    /**
     * Helper method that updating all bids.
     *
     * Notices sending to every bid that is not current bid.
     */
    private fun sendLoseOther() {
        // Only one notice task exists at a time; a second call is dropped with a log, not queued.
        if (noticeTask != null) {
            log("Send Loses Other bid called but previously task not completed")
            return
        }
        // Price 0.0 with loss code 102: because the current bid is passed, NoticeTask replaces the
        // price with that bid's price before notifying the other filled bids.
        noticeTask = NoticeTask(this, currentBid, false, 0.0, 102)
        TaskScheduler.postOnIo(noticeTask!!)
    }

    fun onWinNoticeDone(task: NoticeTask) {
        // A win notice that completes after noticeTask was replaced is only logged and does not
        // load an agent.
        if (task == noticeTask) {
            logBid("Bidding Win notice complete", currentBid?.netName.orEmpty(), true)
            noticeTask = null
            // The agent load starts only after the win notice completes, whether the notice
            // succeeded or failed.
            currentBid?.let { loadAgent(it) }
        } else {
            log("Bidding Win notice done Task mismatch")
        }
    }

    fun logNetworkWarning(message: String, network: String) {
        Log.w("CAS", formatLog(message, network))
    }

    fun clearNotice(task: NoticeTask) {
        if (task == noticeTask) noticeTask = null
    }

    /**
     * Reuses the bid's existing agent when it has one; an agent that is already loaded goes
     * straight to onLoadSuccess without starting the tracker.
     */
    private fun loadAgent(bid: BidItem) {
        try {
            var agent = bid.agent
            if (agent == null) {
                agent = bid.createAgent()
            }
            bid.bindAgent(agent, this)
            agent.setAgentListener(this)
            if (agent.isLoaded) {
                logBid("Ad content already loaded", bid.netName, true)
                onLoadSuccess(agent)
            } else {
                logBid("Begin load Ad content", bid.netName, true)
                loadTracker.bindUnit(agent)
                loadTracker.schedule()
            }
        } catch (e: Throwable) {
            logNetworkWarning("Load content failed: $e", bid.netName)
            // The exception path schedules the same retry as a non-status-2 load failure, then
            // re-sorts the list and restarts the waterfall.
            loadTracker.cancel()
            bid.scheduleRetry(360_000L, 3)
            controller.dispatchStatus(bid)
            bidItems.sortWith(this)
            // Needs a non-empty bidItems; the top bid is kept only when it is filled, otherwise
            // the waterfall restarts with no bid.
            currentBid = if (bidItems[0].isFilled) bidItems[0] else null
            controller.restartWaterfall()
        }
    }

    override fun onLoadSuccess(agent: MediationAgent) {
        loadTracker.cancel()
        // A loaded ad ends bidding: the other bids get loss notices and the controller cancels
        // further bidding.
        sendLoseOther()
        controller.cancelBidding()
    }

    override fun onLoadFailed(agent: MediationAgent) {
        loadTracker.cancel()
        // For status 2 the agent stays attached to the bid and only waits out a delay. Any other
        // failure detaches the listener and uses the longer retry.
        if (agent.state == 2) {
            val bid = currentBid
            if (bid != null) {
                bid.delayNext()
                controller.dispatchStatus(bid)
            }
        } else {
            agent.setAgentListener(null)
            val bid = currentBid
            if (bid != null) {
                bid.scheduleRetry(360_000L, 3)
                controller.dispatchStatus(bid)
            }
        }
        // Select a new bid agent to try load
        bidItems.sortWith(this)
        currentBid = if (bidItems[0].isFilled) bidItems[0] else null
        controller.restartWaterfall()
    }

    override fun compare(o1: BidItem, o2: BidItem): Int = compareBids(o1, o2)

    /**
     * Filled bids with status 0 sort ahead of all others. Within each group, a higher received
     * price comes first. Two ready bids both fall through to the price comparison.
     */
    fun compareBids(o1: BidItem, o2: BidItem): Int {
        val first = o1.isFilled && o1.state == 0
        val second = o2.isFilled && o2.state == 0
        // For example a filled ready bid at 1.0 sorts before an unfilled bid at 5.0, while two
        // unfilled bids at 1.0 and 5.0 sort 5.0 first.
        if (!first || !second) {
            // A filled and ready bid goes first
            if (first) return -1
            if (second) return 1
        }
        // Best CPM is first
        return o2.price.compareTo(o1.price)
    }

    fun takeReadyAgent(): MediationAgent? {
        val bid = currentBid
        if (bid != null) {
            val agent = bid.agent
            if (agent != null) {
                // The bid is released and both references are cleared before returning, so this
                // method hands out a given agent only once.
                if (TaskScheduler.isReady || agent.isEnabled) {
                    currentBid = null
                    bid.release()
                    bid.agent = null
                    return agent
                }
                agent.logInfo("Ready but show are not allowed without network connection")
            }
        }
        return null
    }

    internal fun onRequestDone(task: BidRequestTask) {
        // Results from any task other than requestTask are ignored.
        if (task == requestTask) {
            // Sort bids and take the first one
            requestTask = null
            if (task.done) {
                bidItems.sortWith(this)
                controller.dispatchStatus(bidItems[0])
            }
            // When done is false currentBid is cleared and the waterfall starts without a bid;
            // when true the list was just sorted, so index 0 holds the best-ranked bid.
            currentBid = if (task.done) bidItems[0] else null
            controller.startWaterfall()
        } else {
            log("Bidding request done Task mismatch")
        }
    }

    internal fun startRequest(floor: Double) {
        // A new BidRequestTask starts only after the previous one has reported through
        // onRequestDone.
        if (requestTask == null) {
            log("Start request with floor: $floor", false)
            requestTask = BidRequestTask(this, floor)
            TaskScheduler.postOnIo(requestTask!!)
        } else {
            log("Start new Bidding Requests but previously are not complete")
        }
    }

    override fun onAgentStatusChanged(agent: MediationAgent) {
    }

    /**
     * Returns null when the controller's context reference has been cleared.
     */
    override fun getContext(): Context? = controller.contextRef.get()

    internal fun sendWinsWaterfall(price: Double) {
        if (noticeTask != null) {
            log("Bidding Wins Waterfall called but previously task not completed")
        } else {
            // The waterfall price is the starting point of the clearing price search in
            // NoticeTask.
            noticeTask = NoticeTask(this, currentBid, true, price, 102)
            TaskScheduler.postOnIo(noticeTask!!)
        }
    }

    internal fun sendLosesWaterfall(price: Double) {
        if (noticeTask != null) {
            log("Bidding Loses Waterfall called but previously task not completed")
        } else {
            // Send Loses notice clear the current bid
            currentBid = null
            // Code 103 and no winning bid, so every filled bid receives a loss notice at the
            // waterfall price.
            noticeTask = NoticeTask(this, null, false, price, 103)
            TaskScheduler.postOnIo(noticeTask!!)
        }
    }

    override fun logWarning(message: String) = log(message)

    fun log(message: String) {
        Log.w("CAS", formatLog(message, null))
    }

    /**
     * In native debug mode verbose messages go only to Log.v and others to Log.d plus the
     * listener; outside debug mode only non-verbose messages reach the listener.
     */
    override fun log(message: String, verbose: Boolean) {
        val manager = MediationManager
        if (manager.isNativeDebugMode) {
            val text = formatLog(message, null)
            if (verbose) {
                Log.v("CAS", text)
            } else {
                Log.d("CAS", text)
                manager.listener?.onLog(text)
            }
        } else if (!verbose) {
            manager.listener?.onLog(formatLog(message, null))
        }
    }

    /**
     * Same routing as log, with the network label added to the text.
     */
    fun logBid(message: String, networkLabel: String?, verbose: Boolean) {
        val manager = MediationManager
        if (manager.isNativeDebugMode) {
            val text = formatLog(message, networkLabel)
            if (verbose) {
                Log.v("CAS", text)
            } else {
                Log.d("CAS", text)
                manager.listener?.onLog(text)
            }
        } else if (!verbose) {
            manager.listener?.onLog(formatLog(message, networkLabel))
        }
    }

    private fun formatLog(message: String, networkLabel: String?): String {
        val type = controller.typeName
        // With type name X and label N the text reads "X Bidding | [N] message"; a null or empty
        // label drops the bracketed part.
        return if (networkLabel.isNullOrEmpty()) "$type Bidding | $message"
        else "$type Bidding | [$networkLabel] $message"
    }

    fun sendBidEvent(eventID: Int, net: String) {
        // The event is logged only when test mode is not true, the interstitial is enabled and bit 4
        // of collectLvl is set.
        if (MediationManager.testMode != true
            && AndroidAds.settings.isEnabled
        ) {
            val settings = controller.hub.getSettings()
            // The mask is applied before the comparison: 5 keeps the event because 5 and 4 is 4,
            // while 3 gives 0 and returns.
            if (settings.collectLvl and 4 != 4) return
            val params = Bundle().apply {
                putInt("ad", controller.adType.ordinal)
                // Callers pass 1 before a load, 2 after a successful bid that needs notices, 3 for
                // a win notice and 4 for a loss notice.
                putInt("bid", eventID)
                putString("net", net)
                val waterfallName = settings.waterfallName
                if (waterfallName != null && waterfallName.isNotEmpty()) {
                    putString("waterfall", waterfallName)
                }
            }
            CasAnalytics.logEvent("cas_bid", params)
        }
    }

}
