/*
 * Loads and shows a FairBid interstitial through the static Interstitial API. onPrepare registers
 * this agent as listener and requests the placement. On availability, impression data is read; if
 * it is present, it goes to the bidding unit, and if it is missing, one retry is scheduled one
 * second later. The retry goes through InterstitialRetryTask, then invoke, then reportLoaded. Load
 * results go to bidding, while show, click and hide events go to the base agent.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.TaskScheduler
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.Interstitial
import com.fyber.fairbid.ads.interstitial.InterstitialListener

class FairBidInterstitialAd(
    private val placementId: String,
    private val bidding: FairBidBidding
) : MediationAgent(),
    InterstitialListener, () -> Unit {

    override fun onPrepare() {
        Interstitial.setInterstitialListener(this)
        Interstitial.request(placementId)
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && Interstitial.isAvailable(placementId)

    override fun showAd() {
        Interstitial.show(
            placementId,
            activity
        )
    }

    override fun invoke() {
        reportLoaded()
    }

    fun reportLoaded() {
        // Any exception during the retry check becomes a load failure.
        try {
            checkImpressionData(false)
        } catch (e: Throwable) {
            postFailure(e.toString())
        }
    }

    /**
     * canRetry is true only when the call comes from onAvailable, so at most one retry happens and
     * a second miss is reported as a load error.
     */
    private fun checkImpressionData(canRetry: Boolean) {
        val error = "Loaded but Impression Data is null"

        val impressionData = Interstitial.getImpressionData(placementId)
        if (impressionData != null) {
            // All is ok
            bidding.onImpression(this, impressionData)
            return
        } else if (canRetry) {
            logError(error)
            // Check the impression data once more a second later
            TaskScheduler.scheduleOnMain(1000, InterstitialRetryTask(this))
            return
        }
        bidding.onLoadError(this, error)
    }

    override fun onAvailable(placementId: String) = checkImpressionData(true)

    override fun onUnavailable(placementId: String) = bidding.onLoadError(this, "No Fill")

    override fun onShow(placementId: String, impressionData: ImpressionData) = postShown()

    override fun onShowFailure(placementId: String, impressionData: ImpressionData) = onShowError("Show failed")

    override fun onClick(placementId: String) = notifyAdClicked()

    override fun onHide(placementId: String) = scheduleDispose()
}
