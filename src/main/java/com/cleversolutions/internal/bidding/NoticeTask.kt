/*
 * Sends either one win notice or a batch of loss notices on the IO thread for a BiddingManager.
 * With isWin and a bid, it derives a clearing price from the other bids, calls sendWin and waits
 * for the callback, which posts onWinNoticeDone on the worker. Otherwise it calls sendLoss on each
 * filled bid other than bid and then frees the manager's single notice slot itself.
 */
package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.basement.TaskScheduler
import org.json.JSONObject

internal class NoticeTask(
    val manager: BiddingManager,
    private val bid: BidItem?,
    private val isWin: Boolean,
    private var price: Double,
    private val lossCode: Int
) : BidCallback, Runnable {

    /**
     * A failed win notice is handled like a success, so the manager still goes on to load the
     * winning agent.
     */
    override fun onError(error: BidError) {
        onSuccess(JSONObject())
    }

    override fun onSuccess(response: JSONObject) {
        TaskScheduler.postOnWorker {
            manager.onWinNoticeDone(this)
        }
    }

    override fun run() {
        // A negative starting price is clamped to zero before the search.
        if (price < 0) {
            price = 0.0
        }
        if (bid != null) {
            if (isWin) {
                // Clearing price is the highest other bid below the winning bid
                for (item in manager.bidItems) {
                    if (item != bid) {
                        // With a winner at 2.0, a start price of 0 and other bids at 1.5, 1.8 and
                        // 2.5, the price ends at 1.8, because 2.5 is not below the winner.
                        if (price < item.price && item.price < bid.price) {
                            price = item.price
                        }
                    }
                }
                // Reached when no other bid lies between the start price and the winner and the
                // start price is about zero; a winner at 2.0 then gives 1.6.
                if (price < 0.00001) {
                    // Default Win discount is 20%
                    price = bid.price * 0.8
                }
                manager.logBid("Send Win notice, clearing price: $price", bid.netName, true)
                if (bid.needsNotice()) {
                    val bidResponse = bid.response
                    if (bidResponse != null && bidResponse.isValid) {
                        manager.sendBidEvent(3, bid.netName)
                    }
                }
                bid.sendWin(price, this)
                return
            }
            // A loss batch built around a bid reports that bid's price to every other filled bid.
            price = bid.price
        }
        // Send Loss notices to a bid that not equals to a current bid
        for (item in manager.bidItems) {
            // Each item is guarded separately, so one throwing network does not stop the remaining
            // notices.
            try {
                if (item != bid && item.isFilled) {
                    manager.logBid("Send Loss notice, clearing price: $price", item.netName, true)
                    if (item.needsNotice()) {
                        val bidResponse = item.response
                        if (bidResponse != null && bidResponse.isValid) {
                            manager.sendBidEvent(4, item.netName)
                        }
                    }
                    item.sendLoss(lossCode, price)
                }
            } catch (e: Throwable) {
                manager.logNetworkWarning("Send Loss notice failed: $e", item.netName)
            }
        }
        // Loss batches free the slot here, while a win notice frees it in onWinNoticeDone.
        manager.clearNotice(this)
    }

}
