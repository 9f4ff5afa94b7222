/*
 * Adapts a myTarget interstitial to the mediation agent lifecycle. onPrepare posts setup, and
 * setup replaces any earlier ad object with a new one that carries targeting. The new ad loads
 * from the bid payload or by slot. The SDK listener forwards load, failure, click, display and
 * dismiss events, and showAd sends the bid win notice before showing.
 */
package com.cleversolutions.adapters.mytarget

import androidx.annotation.NonNull
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.MediationAgent
import com.my.target.ads.InterstitialAd

internal class MyTargetInterstitialAdapter(
    private val slotId: Int,
    private val bid: MyTargetBidding?
) : MediationAgent(), InterstitialAd.InterstitialAdListener {

    private var interstitialAd: InterstitialAd? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(interstitialAd)
        interstitialAd = null
    }

    /**
     * Destroy errors on the previous ad are logged and swallowed, so a new ad can still be
     * created.
     */
    override fun setup() {
        try {
            interstitialAd?.destroy()
        } catch (e: Throwable) {
            logError("On destroy error: $e")
        }
        val ad = InterstitialAd(slotId, contextService.context)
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

        interstitialAd = ad

        val bidPayload = bid?.getBidPayload()
        if (bidPayload != null) {
            logInfo("Load with bid: $bidPayload")
            ad.loadFromBid(bidPayload)
        } else {
            ad.load()
        }
    }

    /**
     * Available only while the base reports availability and the current ad has a non-null ad
     * source.
     */
    override val isAvailable
        get() = super.isAvailable && interstitialAd?.adSource != null

    override fun onPrepare() {
        postSetup()
    }

    override fun showAd() {
        if (bid != null) {
            bid.notifyWin()
        }
        // Requires setup to have run; with no ad object the not-null assertion throws.
        interstitialAd!!.show(activity)
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && interstitialAd != null

    override fun onLoad(@NonNull ad: InterstitialAd) {
        postLoaded()
    }

    override fun onNoAd(reason: String, @NonNull ad: InterstitialAd) {
        postFailure(reason)
    }

    override fun onClick(@NonNull ad: InterstitialAd) {
        notifyAdClicked()
    }

    /**
     * Dismissal only schedules disposal; the ad object is not destroyed here.
     */
    override fun onDismiss(@NonNull ad: InterstitialAd) {
        scheduleDispose()
    }

    override fun onDisplay(@NonNull ad: InterstitialAd) {
        postShown()
    }

    override fun onVideoCompleted(@NonNull ad: InterstitialAd) {
        // Do nothing
    }

}
