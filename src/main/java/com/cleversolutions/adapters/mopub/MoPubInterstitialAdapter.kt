/*
 * Loads and shows one MoPub interstitial per setup. setup destroys any previous instance, creates
 * a new one bound to the activity with this agent as listener and starts its load. The listener
 * callbacks map to the agent's loaded, failed, shown, clicked and dispose events. The ad counts as
 * available only while the SDK reports the current instance ready.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.MediationAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial

internal class MoPubInterstitialAdapter(private val unitId: String) :
    MediationAgent(), MoPubInterstitial.InterstitialAdListener {

    private var interstitial: MoPubInterstitial? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is MoPubInterstitial) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(interstitial)
        interstitial = null
    }

    override fun setup() {
        try {
            // A failure while destroying the old instance is logged, and the new load still
            // proceeds.
            interstitial?.destroy()
        } catch (error: Throwable) {
            logError("Destroy view error: $error")
        }

        val newInterstitial = MoPubInterstitial(activity, unitId)
        newInterstitial.setInterstitialAdListener(this)
        if (isTestMode) newInterstitial.setTesting(true)
        val keywords = MoPubAdapter.keywords.buildKeywords()
        // An empty keyword result sends "gmext" as keywords with no user data; otherwise the built
        // string goes only in the user data keywords.
        if (keywords.isEmpty()) {
            newInterstitial.setKeywords("gmext")
            newInterstitial.setUserDataKeywords("")
        } else {
            newInterstitial.setKeywords("")
            newInterstitial.setUserDataKeywords(keywords)
        }
        interstitial = newInterstitial
        newInterstitial.load()
    }

    override val isAvailable: Boolean
        get() = super.isAvailable && interstitial?.isReady == true

    override fun onPrepare() {
        postSetup()
    }

    override val isLoaded get() = super.isLoaded && interstitial != null

    /**
     * Relies on an instance existing; isLoaded requires a non-null interstitial, so it is the
     * check to pass first.
     */
    override fun showAd() {
        interstitial!!.show()
    }

    override fun onInterstitialLoaded(ad: MoPubInterstitial) { postLoaded() }

    override fun onInterstitialFailed(ad: MoPubInterstitial, errorCode: MoPubErrorCode) { postFailure(errorCode.toString()) }

    override fun onInterstitialShown(ad: MoPubInterstitial) { postShown() }

    override fun onInterstitialClicked(ad: MoPubInterstitial) { notifyAdClicked() }

    /**
     * Dismissal schedules disposal of the agent.
     */
    override fun onInterstitialDismissed(ad: MoPubInterstitial) { scheduleDispose() }

}
