/*
 * Walks the manager's bid list one bid at a time, sending a bid request for each eligible item and
 * raising a shared price floor as results come back. Each run call resumes from index, skips
 * filled, delayed, underpriced or uninitialized entries, starts one load and returns.
 * onBidSuccess, onBidFailure or handleWrapper then post run on the worker to continue the walk,
 * and while an adapter initializes run steps index back so the same bid is tried again. Once the
 * list is exhausted the task reports to BiddingManager.onRequestDone, which reads done and the
 * sorted list.
 */
package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.WrapperHandler
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimer
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

internal class BidRequestTask(
    val manager: BiddingManager,
    floor: Double
) : WrapperHandler, Runnable {

    /**
     * Set when any bid is filled, either through onBidSuccess or by finding an already filled bid;
     * BiddingManager.onRequestDone only picks a current bid when this is true.
     */
    var done = false
        private set
    /**
     * Position of the next bid to visit; run increments it before starting a load, so the bid in
     * flight sits at index - 1.
     */
    private var index = 0
    var floor: Double = floor
        private set
    /**
     * Floor text with two decimals, truncated toward zero from the double's decimal string: 1.239
     * gives "1.23" and 0.1 gives "0.10".
     */
    private var floorString: String =
        BigDecimal(floor.toString()).setScale(2, RoundingMode.DOWN).toPlainString()
    private val loadTracker = UnitTimer()
    /**
     * Created once so the same action can be posted to the IO thread for every bid that needs a
     * notice.
     */
    private val tryRequestAction: () -> Unit = TryRequestAction()

    /**
     * Called when an adapter this task subscribed to is ready; posting run resumes the loop at the
     * bid that was stepped back.
     */
    override fun handleWrapper(wrapper: AdNetworkBase) {
        TaskScheduler.postOnWorker(this)
    }

    /**
     * Status reaches the controller on the worker thread, whichever thread reported the bid.
     */
    fun notifyBidReady(bidding: BidItem) {
        TaskScheduler.postOnWorker {
            manager.controller.dispatchStatus(bidding)
        }
    }

    private fun updateFloor(newFloor: Double) {
        // The floor only rises: a later bid at 0.8 after a floor of 1.0 leaves both the value and
        // its text unchanged.
        if (floor < newFloor) {
            floor = newFloor
            floorString = BigDecimal(newFloor.toString()).setScale(2, RoundingMode.DOWN).toPlainString()
        }
    }

    private inner class TryRequestAction : () -> Unit {

        override fun invoke() {
            tryRequest()
        }

        fun tryRequest() {
            // run has already advanced index past the bid it scheduled, so the previous slot is
            // the one to load; the range check covers the list or index changing before this IO
            // task runs.
            val networkIndex = index - 1
            if (networkIndex > -1 && networkIndex < manager.bidItems.size) {
                val bidding = manager.bidItems[networkIndex]
                manager.sendBidEvent(1, bidding.netName)
                try {
                    bidding.load(
                        ContextServiceHolder.context,
                        MediationManager.testMode == true,
                        AndroidAds.settings, floorString
                    )
                } catch (e: Throwable) {
                    // A throwing load becomes a failure of that bid with a 360000 ms delay instead
                    // of escaping the IO thread.
                    bidding.fail(BidError(e.toString()), null, 360_000L)
                }
            } else {
                manager.log("Internal error on try request wrong index $networkIndex but pool size ${manager.bidItems.size}")
            }
        }

    }

    fun onBidSuccess(bidding: BidItem) {
        done = true
        val price = bidding.price
        updateFloor(price)
        // Only the bid the tracker is bound to cancels it and posts run to continue; a result for
        // any other bid only produces the after-timeout message.
        val message = if (loadTracker.isBound(bidding)) {
            loadTracker.cancel()
            TaskScheduler.postOnWorker(this)
            "Bid success in ${bidding.elapsedTime} millis: $price"
        } else {
            "Bid success after timeout: $price"
        }
        // When bidNet differs from netName the message also names bidNet.
        if (bidding.bidNet == bidding.netName) {
            manager.logBid(message, bidding.netName, false)
        } else {
            manager.logBid("$message from ${bidding.bidNet}", bidding.netName, false)
        }
        if (DeviceInfo.isLoggingEnabled()) {
            val response = bidding.response
            if (response != null) {
                val jsonObject = response.json
                if (jsonObject != null && jsonObject.length() != 0) {
                    manager.logBid(jsonObject.toString(), bidding.netName, true)
                }
            }
        }
        // Event 2 is sent only for bids that need notices, the same bids that send event 1 before
        // their load.
        if (bidding.needsNotice()) {
            manager.sendBidEvent(2, bidding.netName)
        }
        notifyBidReady(bidding)
    }

    fun onBidFailure(bidding: BidItem, error: BidError) {
        manager.logBid("Bid failed: ${error.message} Code:${error.code}", bidding.netName, true)
        if (DeviceInfo.isLoggingEnabled()) {
            val jsonObject = error.json
            if (jsonObject != null) {
                manager.logBid(jsonObject.toString(), bidding.netName, true)
            }
        }
        notifyBidReady(bidding)
        // Status is dispatched first, and the loop only advances when the failed bid is the one
        // being tracked.
        if (loadTracker.isBound(bidding)) {
            loadTracker.cancel()
            TaskScheduler.postOnWorker(this)
        }
    }

    override fun run() {
        // Each pass either starts one load and returns, or skips the bid and moves on to the next
        // index.
        while (index < manager.bidItems.size) {
            loadTracker.cancel()
            // On refusal run exits without reaching onRequestDone, so requestTask stays set and
            // BiddingManager.startRequest keeps refusing new requests.
            if (!TaskScheduler.readyOrPostpone(this)) {
                manager.log("Request was postponed.", true)
                return
            }
            var bidding: BidItem? = null
            try {
                // index is advanced before the read, so a throwing read leaves bidding null and
                // the loop moves on to the next slot.
                bidding = manager.bidItems[index++]
                // An already filled bid counts as a result: it raises the floor and marks the task
                // done without a new request.
                if (bidding.isFilled) {
                    manager.logBid("Bid already filled", bidding.netName, true)
                    updateFloor(bidding.price)
                    done = true
                    continue
                }
                if (!bidding.isDelayPassed) {
                    manager.logBid("The delay before request has not yet passed.", bidding.netName, true)
                    continue
                }
                // The floor check never skips the first slot; later bids are skipped when their
                // own floor plus 20 percent is still below the current floor, so a bid floor of
                // 1.0 is skipped at a floor of 1.5 but requested at 1.1.
                if (index > 1 && bidding.floor > 0 && bidding.floor * 1.2 < floor) {
                    manager.logBid("Skipped with floor: $floor", bidding.netName, true)
                    continue
                }
                val adapter = MediationManager.getAdapter(bidding.netName)
                if (adapter != null) {
                    when (adapter.state) {
                        AdNetworkBase.Success -> {
                            manager.logBid("Begin request", bidding.netName, true)
                            // The bid holds this task only weakly, and the tracker is bound before
                            // the load starts so the callbacks can match the bid with isBound.
                            bidding.setRequestTask(WeakReference(this))
                            loadTracker.bindUnit(bidding)
                            notifyBidReady(bidding)
                            loadTracker.schedule()
                            // Bids that need notices load through tryRequestAction on the IO
                            // thread, which also sends event 1; others load directly on this
                            // thread.
                            if (bidding.needsNotice()) {
                                TaskScheduler.postOnIo(tryRequestAction)
                            } else {
                                bidding.load(
                                    ContextServiceHolder.context,
                                    MediationManager.testMode == true,
                                    AndroidAds.settings, floorString
                                )
                            }
                            // Returning pauses the loop until a bid callback posts run again.
                            return
                        }
                        AdNetworkBase.Start, AdNetworkBase.None -> {
                            index-- // Retry this bid once the adapter is initialized
                            adapter.subscribeOnInit(this)
                            adapter.initialize()
                            return
                        }
                        else -> {
                            manager.logBid("Skipped. Not initialized: ${adapter.errorMessage}", bidding.netName, true)
                        }
                    }
                    // Adapters in any other state fall through to the next bid, as do bids whose
                    // adapter is missing.
                    continue
                }
            } catch (e: Throwable) {
                if (bidding != null) {
                    bidding.fail(BidError(e.toString()), null, 360_000L)
                    // Once the failure is recorded the loop stops here without reaching
                    // onRequestDone.
                    return
                }
            }
        }
        // Reached only after every index has been visited.
        manager.onRequestDone(this)
    }

}
