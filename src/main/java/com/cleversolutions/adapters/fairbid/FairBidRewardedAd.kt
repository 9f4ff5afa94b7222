/*
 * Loads and shows a FairBid rewarded ad through the static Rewarded API, with this agent as the
 * listener. onAvailable checks impression data and, if it is missing, schedules itself as a
 * Runnable to check once more one second later. A second miss reports a load error to bidding,
 * while present data goes to bidding as an impression. Show, click and hide events go to the base
 * agent, and completion is reported only when the SDK says the user was rewarded.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.TaskScheduler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Rewarded
import com.fyber.fairbid.ads.rewarded.RewardedListener

class FairBidRewardedAd(
    private val placementId: String,
    private val bidding: FairBidBidding
) : MediationAgent(),
    RewardedListener, Runnable {

    override var netName: String = "FairBid"

    override fun onPrepare() {
        Rewarded.setRewardedListener(this)
        Rewarded.request(placementId)
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && Rewarded.isAvailable(placementId)

    override fun showAd() {
        Rewarded.show(placementId, activity)
    }

    private fun checkImpressionData(canRetry: Boolean) {
        val error = "Loaded but Impression Data is null"
        val impressionData = Rewarded.getImpressionData(placementId)

        if (impressionData != null) {
            // All is ok
            bidding.onImpression(this, impressionData)
            return
        } else if (canRetry) {
            logError(error)
            // Check the impression data once more a second later
            TaskScheduler.scheduleOnMain(1000, this)
            return
        }
        bidding.onLoadError(this, error)
    }

    override fun run() {
        try {
            checkImpressionData(false)
        } catch (e: Throwable) {
            postFailure(e.toString())
        }
    }

    override fun onAvailable(placementId: String) = checkImpressionData(true)

    override fun onUnavailable(placementId: String) = bidding.onLoadError(this, "No Fill")

    override fun onShow(placementId: String, impressionData: ImpressionData) = postShown()

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) = onShowError("Show failed")

    override fun onClick(placementId: String) = notifyAdClicked()

    override fun onCompletion(placementId: String, userRewarded: Boolean) {
        if (userRewarded) notifyAdCompleted()
    }

    override fun onHide(placementId: String) = scheduleDispose()
}
