/*
 * Shows InMobi banners through a mediation agent, wrapping the InMobiBanner in a FrameLayout that
 * serves as adView. With a bidding unit, load(context, bidding) creates the banner and preloads
 * it, and the listener passes the fetch result to the unit. setup then calls preloadManager.load
 * to finish loading. Without a bidding unit, setup calls banner.load directly. onAdLoadSucceeded
 * posts loaded, and load failures go through InMobiErrorMapper.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener
import java.util.HashMap

class InMobiBannerAgent(
    private val placementId: Long,
    biddingUnit: InMobiBiddingUnit?
) : BannerMediationAgent(), InMobiBiddingUnit.BiddingAgent {

    private val listener = BannerListener(biddingUnit)

    private var banner: InMobiBanner? = null
    private var bannerLayout: FrameLayout? = null

    override fun destroy() {
        super.destroy()
        // Drops the container before handing the banner to dispatchTarget; destroyTarget calls
        // destroy on any InMobiBanner it receives.
        setBannerLayout(null)
        dispatchTarget(banner)
        banner = null
    }

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is InMobiBanner) target.destroy()
    }

    override fun setup() {
        // Reuses the banner made by a bidding preload, so the fetched ad is the one that gets
        // loaded.
        val banner = banner ?: createBanner(activity!!)
        if (listener.getBiddingCallback() != null) {
            banner.preloadManager.load()
        } else {
            banner.load(activity)
        }
    }

    fun getBannerLayout(): FrameLayout? {
        return bannerLayout
    }

    override val adView: View?
        get() = getBannerLayout()

    override fun onPrepare() {
        super.onPrepare()
        postSetup()
    }

    fun createBanner(activity: Activity): InMobiBanner {
        try {
            // Any earlier banner is destroyed first; an error there is only logged, so creation
            // goes on.
            banner?.destroy()
        } catch (ex: Throwable) {
            logError("Destroy error: $ex")
        }
        // Size index 0 is the standard banner, 1 is the leaderboard, and any other value falls
        // back to the rectangle.
        val size = when (getSizeIndex()) {
            0 -> AdSize.BANNER
            1 -> AdSize.LEADERBOARD
            else -> AdSize.MEDIUM_RECTANGLE
        }
        val banner = InMobiBanner(activity, placementId)
        banner.setEnableAutoRefresh(false)
        banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        banner.setListener(listener)
        this.banner = banner

        val params = FrameLayout.LayoutParams(
            size.getWidth(activity), size.getHeight(activity)
        )
        banner.layoutParams = params

        // The container uses the application context and copies the banner's layout size, so
        // adView keeps the banner's dimensions.
        val container = FrameLayout(activity.applicationContext)
        container.layoutParams = RelativeLayout.LayoutParams(params)
        container.addView(banner)
        setBannerLayout(container)

        val coppa = adsConfig.taggedAudience
        // taggedAudience 0 adds no extras. A value of 1 sends coppa "1", and any other nonzero
        // value sends "0", so 2 gives "0".
        if (coppa != 0) {
            val params = HashMap<String, String>()
            params["coppa"] = if (coppa == 1) "1" else "0"
            banner.setExtras(params)
        }
        return banner
    }

    fun setBannerLayout(layout: FrameLayout?) {
        bannerLayout = layout
    }

    override fun load(context: Context, bidding: InMobiBiddingUnit) {
        // Preloading only fetches the ad for bidding. onAdFetchSuccessful reports it to the
        // bidding unit, and setup completes the load.
        val banner = banner ?: createBanner(activity!!)
        banner.preloadManager.preload()
    }

    /**
     * Routes InMobi banner events to this agent. Fetch events reach the bidding unit only when one
     * was given, and whether a unit is present also picks the load path in setup.
     */
    private inner class BannerListener(private val biddingCallback: InMobiBiddingUnit?) : BannerAdEventListener() {

        fun getBiddingCallback(): InMobiBiddingUnit? {
            return biddingCallback
        }

        override fun onAdLoadSucceeded(bannerAd: InMobiBanner, adMetaInfo: AdMetaInfo) {
            postLoaded()
        }

        override fun onAdLoadFailed(bannerAd: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
            InMobiErrorMapper.reportRequestStatus(this@InMobiBannerAgent, adRequestStatus)
        }

        override fun onAdFetchSuccessful(bannerAd: InMobiBanner, adMetaInfo: AdMetaInfo) {
            biddingCallback?.onBidReady(this@InMobiBannerAgent, adMetaInfo)
        }

        override fun onAdFetchFailed(bannerAd: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
            biddingCallback?.onBidFailed(this@InMobiBannerAgent, adRequestStatus)
        }

        /**
         * A click is reported through notifyAdClicked.
         */
        override fun onAdClicked(bannerAd: InMobiBanner, map: Map<Any?, Any?>) {
            notifyAdClicked()
        }
    }
}
