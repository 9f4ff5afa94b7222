/*
 * Adapts a myTarget rewarded ad to the mediation agent lifecycle, the same way as the interstitial
 * adapter. onPrepare posts setup, and setup swaps in a new targeted ad loaded from the bid payload
 * or by slot. The listener forwards SDK events. Unlike the interstitial, a completed video is
 * reported as ad completion, and showAd sends the bid win notice first.
 */
package com.cleversolutions.adapters.mytarget

import androidx.annotation.NonNull
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.RewardedAd

internal class MyTargetRewardedAdapter(
    private val slotId: Int,
    private val bid: MyTargetBidding?
) : MediationAgent(), RewardedAd.RewardedAdListener {

    private var rewardedAd: RewardedAd? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is RewardedAd) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(rewardedAd)
        rewardedAd = null
    }

    override fun setup() {
        try {
            rewardedAd?.destroy()
        } catch (e: Throwable) {
            logError("On destroy error: $e")
        }
        // Each setup builds a new RewardedAd; the previous one was destroyed just above, with any
        // error only logged.
        val ad = RewardedAd(slotId, contextService.context)
        ad.listener = this
        ad.isMediationEnabled = false

        val params = ad.customParams
        val targeting = AndroidAds.targeting
        params.age = targeting.age
        params.gender = when (targeting.gender) {
            1 -> 1
            2 -> 2
            else -> -1
        }

        rewardedAd = ad

        val bidPayload = bid?.getBidPayload()
        if (bidPayload != null) {
            logInfo("Load with bid: $bidPayload")
            ad.loadFromBid(bidPayload)
        } else {
            ad.load()
        }
    }

    /**
     * Needs both the base availability and a non-null ad source on the current ad.
     */
    override val isAvailable
        get() = super.isAvailable && rewardedAd?.adSource != null

    override fun onPrepare() {
        postSetup()
    }

    override fun showAd() {
        if (bid != null) {
            bid.notifyWin()
        }
        // Throws if setup has not yet created an ad.
        rewardedAd!!.show(activity)
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && rewardedAd != null

    override fun onLoad(@NonNull ad: RewardedAd) {
        postLoaded()
    }

    override fun onNoAd(reason: String, @NonNull ad: RewardedAd) {
        postFailure(reason)
    }

    override fun onClick(@NonNull ad: RewardedAd) {
        notifyAdClicked()
    }

    override fun onDismiss(@NonNull ad: RewardedAd) {
        scheduleDispose()
    }

    override fun onDisplay(@NonNull ad: RewardedAd) {
        postShown()
    }

    override fun onVideoCompleted(@NonNull ad: RewardedAd) {
        notifyAdCompleted()
    }

}
