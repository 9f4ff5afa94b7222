package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

/**
 * Rewarded agent for one placement; when a bid payload is given it is attached to the load
 * request, otherwise a plain load is made.
 */
class AudienceNetRewardedAd(
    private val placement: String,
    private val bid: String?
) : MediationAgent(),
    RewardedVideoAdListener {

    private var rewardedVideoAd: RewardedVideoAd? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        (target as? RewardedVideoAd)?.destroy()
    }

    override fun destroy() {
        super.destroy()
        // The old ad goes through dispatchTarget so destroyTarget can call destroy() on it before
        // the reference is dropped.
        dispatchTarget(rewardedVideoAd)
        rewardedVideoAd = null
    }

    override fun load() {
        // Each load builds a fresh ad object and replaces the stored one, so shows and readiness
        // checks always act on the latest request.
        val rewardedVideoAd = RewardedVideoAd(activity, placement)
        this.rewardedVideoAd = rewardedVideoAd
        val loadConfig = rewardedVideoAd.buildLoadAdConfig()
            .withAdListener(this)
        bid?.let {
            loadConfig.withBid(it)
            logError("Request with bid: $it")
        }
        rewardedVideoAd.loadAd(loadConfig.build())
    }

    override fun isAvailable(): Boolean {
        return super.isAvailable() && isReadyAsync
    }

    override fun create() {
        postSetup()
    }

    override fun loadAd() {
        rewardedVideoAd!!.show()
    }

    override fun isLoaded(): Boolean {
        return super.isLoaded() && rewardedVideoAd != null
    }

    override fun checkReady(): Boolean {
        // Not ready while no ad object exists; a loaded ad that the SDK has since invalidated also
        // counts as not ready.
        val rewardedVideoAd = rewardedVideoAd ?: return false
        return rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated
    }
}
