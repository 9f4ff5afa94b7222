/*
 * Wraps a Yandex rewarded ad as a mediation agent, following the same create, configure, load and
 * store sequence as the interstitial adapter. The ad is kept in rewardedAd after loadAd, and
 * readiness comes from the SDK's isLoaded through checkReady. onRewarded maps to
 * notifyAdCompleted, and dismissal hands the ad to scheduleDispose.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.MediationAgent
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

internal class YandexRewardedAdapter(
    private val placement: String
) : MediationAgent(), RewardedAdEventListener {

    /**
     * The getter returns false for this agent in every case.
     */
    override val isEnabled: Boolean
        get() = false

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

    override fun onPrepare() {
        // Only the setup is posted; the base onPrepare is not called.
        postSetup()
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && isReadyAsync()

    override fun setup() {
        val ad = RewardedAd(contextService.context)
        ad.setBlockId(placement)
        ad.setRewardedAdEventListener(this)
        // Age is sent only when positive; gender code 1 maps to male, 2 to female, and any other
        // value sends no gender.
        val request = AdRequest.Builder().apply {
            AndroidAds.targeting.let { info ->
                if (info.age > 0) setAge(info.age.toString())
                if (info.gender == 1) {
                    setGender("male")
                } else if (info.gender == 2) {
                    setGender("female")
                }
                info.location?.let { setLocation(it) }
            }
        }.build()
        ad.loadAd(request)
        // The ad is stored after loadAd, so isLoaded stays false until this assignment runs.
        rewardedAd = ad
    }

    override fun showAd() {
        // Requires a prior setup; with no stored ad, the !! throws NullPointerException.
        rewardedAd!!.show()
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && rewardedAd != null

    override fun checkReady(): Boolean {
        return rewardedAd?.isLoaded == true
    }

    override fun onAdLoaded() = postLoaded()

    override fun onAdFailedToLoad(error: AdRequestError) = postFailure(error.description)

    override fun onAdShown() = postShown()

    override fun onLeftApplication() = notifyAdClicked()

    override fun onRewarded(reward: Reward) = notifyAdCompleted()

    override fun onAdDismissed() = scheduleDispose()
}
