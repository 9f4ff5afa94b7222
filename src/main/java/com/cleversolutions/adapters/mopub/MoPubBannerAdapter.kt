/*
 * Runs one MoPub banner request per setup and keeps at most one live MoPubView. setup destroys the
 * previous view, maps the requested height to a MoPub height class, then creates, configures and
 * loads a new view. The view's listener callbacks become the agent's loaded, failed and clicked
 * events. On failure or destroy, the current view is passed to dispatchTarget and the field is
 * cleared; destroyTarget then destroys any MoPubView it receives.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

internal class MoPubBannerAdapter(private val zoneId: String) :
    BannerMediationAgent(), MoPubView.BannerAdListener {

    private var bannerView: MoPubView? = null

    fun setBannerView(view: MoPubView?) {
        bannerView = view
    }

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        // Non-MoPubView targets get only the base handling.
        if (target is MoPubView) target.destroy()
    }

    override fun postFailure(message: String?, delay: Float) {
        dispatchTarget(getBannerView())
        setBannerView(null)
        super.postFailure(message, delay)
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(getBannerView())
        setBannerView(null)
    }

    override fun setup() {
        val adView = getBannerView()
        try {
            // Errors while destroying the old view are logged and ignored, so a new request still
            // starts.
            adView?.destroy()
        } catch (error: Throwable) {
            logError("On destroy error: $error")
        }
        setBannerView(null)
        // Picks the largest class the height fits: 250 or more gives HEIGHT_250, 90 to 249 gives
        // HEIGHT_90, and 50 to 89 gives HEIGHT_50. Anything below 50 reports a wrong size, and no
        // view is created.
        val mopubSize: MoPubView.MoPubAdSize = when {
            adSize.height > 249 -> MoPubView.MoPubAdSize.HEIGHT_250
            adSize.height > 89 -> MoPubView.MoPubAdSize.HEIGHT_90
            adSize.height > 49 -> MoPubView.MoPubAdSize.HEIGHT_50
            else -> {
                notifyWrongSize()
                return
            }
        }

        val newAdView = MoPubView(contextService.context)
        newAdView.bannerAdListener = this
        newAdView.adUnitId = zoneId
        newAdView.setAutorefreshEnabled(false)
        newAdView.layoutParams = createLayoutParams()
        if (isTestMode) newAdView.setTesting(true)
        val keywords = MoPubAdapter.keywords.buildKeywords()
        // Without targeting, the plain keyword "gmext" is sent with empty user data; otherwise the
        // built string goes only in the user data keywords.
        if (keywords.isEmpty()) {
            newAdView.keywords = "gmext"
            newAdView.setUserDataKeywords("")
        } else {
            newAdView.keywords = ""
            newAdView.setUserDataKeywords(keywords)
        }
        // Stored before loadAd, so adView already returns the new view when the load callback
        // arrives.
        setBannerView(newAdView)
        newAdView.loadAd(mopubSize)
    }

    fun getBannerView(): MoPubView? = bannerView

    override val adView get() = getBannerView()

    override fun onPrepare() {
        super.onPrepare()
        postSetup()
    }

    override fun onBannerLoaded(banner: MoPubView) { postLoaded() }

    override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) { postFailure(errorCode.toString()) }

    override fun onBannerClicked(banner: MoPubView) { notifyAdClicked() }

    override fun onBannerExpanded(banner: MoPubView) {}

    override fun onBannerCollapsed(banner: MoPubView) {}
}
