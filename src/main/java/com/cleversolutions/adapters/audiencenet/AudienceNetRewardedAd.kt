/*
 * Wraps an Audience Network rewarded video as a mediation agent. onPrepare goes through postSetup
 * to setup, which builds a RewardedVideoAd for the placement with this object as its listener,
 * adds the bid if one is given, and starts the load. SDK callbacks map one-to-one onto the agent's
 * loaded, failure, shown, click, completion and dispose calls. destroy hands the current ad to
 * dispatchTarget and drops the reference; destroyTarget destroys any RewardedVideoAd target it
 * receives.
 */
package com.cleversolutions.adapters.audiencenet

import com.cleversolutions.ads.mediation.MediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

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
        dispatchTarget(rewardedVideoAd)
        rewardedVideoAd = null
    }

    override fun setup() {
        // A repeated setup would otherwise leave the earlier ad object alive with this agent still
        // as its listener.
        this.rewardedVideoAd?.destroy()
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

    override val isAvailable: Boolean
        get() = super.isAvailable && isReadyAsync()

    override fun onPrepare() {
        postSetup()
    }

    override fun showAd() {
        // Relies on setup having created the ad; if it has not, the non-null assertion throws.
        rewardedVideoAd!!.show()
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && rewardedVideoAd != null

    override fun checkReady(): Boolean {
        val rewardedVideoAd = rewardedVideoAd ?: return false
        // Ready only when the SDK reports the ad loaded and not invalidated; with no ad object
        // this is false.
        return rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated
    }

    override fun onAdLoaded(ad: Ad?) = postLoaded()

    override fun onAdClicked(ad: Ad?) = notifyAdClicked()

    override fun onError(ad: Ad?, error: AdError?) = postFailure(error?.errorMessage)

    override fun onLoggingImpression(ad: Ad?) = postShown()

    override fun onRewardedVideoCompleted() = notifyAdCompleted()

    override fun onRewardedVideoClosed() = scheduleDispose()
}
