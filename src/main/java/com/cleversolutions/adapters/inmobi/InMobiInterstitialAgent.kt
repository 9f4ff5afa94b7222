/*
 * Loads and shows InMobi interstitial placements, and also serves rewarded placements, where
 * unlocked rewards count as completion. setup or load(context, bidding) creates the
 * InMobiInterstitial when there is none yet. With a bidding unit, load preloads, the listener
 * passes the fetch result to the unit, and setup calls preloadManager.load. Without a unit, setup
 * calls load directly. Listener callbacks turn into posted load, show, click, completion and
 * dispose events on this agent.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import java.util.HashMap

class InMobiInterstitialAgent(
    private val placementId: Long,
    biddingUnit: InMobiBiddingUnit?
) : MediationAgent(),
    InMobiBiddingUnit.BiddingAgent {
    private val listener = InterstitialListener(biddingUnit)

    private var interstitial: InMobiInterstitial? = null

    override val isEnabled: Boolean
        get() = false

    fun createInterstitial(activity: Activity): InMobiInterstitial {
        val interstitial = InMobiInterstitial(activity, placementId, listener)
        this.interstitial = interstitial
        val coppa = adsConfig.taggedAudience
        if (coppa != 0) {
            val params = HashMap<String, String>()
            params["coppa"] = if (coppa == 1) "1" else "0"
            // taggedAudience 0 adds no extras. A value of 1 sends coppa "1", and any other nonzero
            // value sends "0".
            interstitial.setExtras(params)
        }
        return interstitial
    }

    override fun destroy() {
        super.destroy()
        // Only drops the reference; a later setup or load creates a new interstitial.
        this.interstitial = null
    }

    override fun setup() {
        val interstitial = interstitial ?: createInterstitial(activity!!)
        if (listener.getBiddingCallback() != null) {
            interstitial.preloadManager.load()
        } else {
            interstitial.load()
        }
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && interstitial?.isReady ?: false

    override fun onPrepare() {
        postSetup()
    }

    override fun showAd() {
        // Expects setup to have created the interstitial first; with none, the !! throws.
        interstitial!!.show()
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && interstitial != null

    override fun load(context: Context, bidding: InMobiBiddingUnit) {
        // Uses the given context when it is an Activity, and the agent's activity otherwise.
        val interstitial = interstitial ?: createInterstitial(context as? Activity ?: activity!!)
        interstitial.preloadManager.preload()
    }

    private inner class InterstitialListener(private val biddingCallback: InMobiBiddingUnit?) : InterstitialAdEventListener() {
        fun getBiddingCallback(): InMobiBiddingUnit? {
            return biddingCallback
        }

        override fun onAdLoadSucceeded(interstitialAd: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            postLoaded()
        }

        override fun onAdLoadFailed(interstitialAd: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
            InMobiErrorMapper.reportRequestStatus(this@InMobiInterstitialAgent, adRequestStatus)
        }

        override fun onAdFetchSuccessful(interstitialAd: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            biddingCallback?.onBidReady(this@InMobiInterstitialAgent, adMetaInfo)
        }

        override fun onAdFetchFailed(interstitialAd: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
            biddingCallback?.onBidFailed(this@InMobiInterstitialAgent, adRequestStatus)
        }

        override fun onAdDisplayed(interstitialAd: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            postShown()
        }

        override fun onAdDismissed(interstitialAd: InMobiInterstitial) {
            // Dismissal only calls scheduleDispose; no separate closed event is posted here.
            scheduleDispose()
        }

        override fun onAdDisplayFailed(interstitialAd: InMobiInterstitial) {
            // A display failure is reported through onShowError as "Internal".
            onShowError("Internal")
        }

        override fun onAdClicked(interstitialAd: InMobiInterstitial, map: Map<Any?, Any?>) {
            notifyAdClicked()
        }

        override fun onRewardsUnlocked(interstitialAd: InMobiInterstitial, map: Map<Any?, Any?>) {
            // Unlocked rewards count as completion, which is how rewarded placements report the
            // reward.
            notifyAdCompleted()
        }
    }
}
