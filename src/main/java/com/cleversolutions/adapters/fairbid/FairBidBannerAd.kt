/*
 * Shows a FairBid banner inside a FrameLayout container that this agent owns and reuses. onPrepare
 * reaches setup through postSetup, and setup rebuilds the BannerAdView each time, destroying the
 * previous one first. Impressions and errors are reported to the FairBidBidding unit rather than
 * directly to the base agent, while clicks go straight to the base agent. The view stays hidden
 * until showAd and is hidden again by onHidden.
 */
package com.cleversolutions.adapters.fairbid

import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.ImpressionData
import com.fyber.fairbid.ads.banner.BannerAdView
import com.fyber.fairbid.ads.banner.BannerError
import com.fyber.fairbid.ads.banner.BannerListener
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest

class FairBidBannerAd(
    private val unit: FairBidBidding
) : BannerMediationAgent(),
    BannerListener {

    var container: FrameLayout? = null
    private var bannerView: BannerAdView? = null
    private var request: MediationRequest? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        (target as? BannerAdView)?.destroy()
    }

    override fun destroy() {
        super.destroy()
        request = null
        dispatchTarget(bannerView)
        bannerView = null
    }

    override fun setup() {
        createBanner()
    }

    override fun onPrepare() {
        activity
        super.onPrepare()
        postSetup()
    }

    override fun showAd() {
        super.showAd()
        bannerView?.visibility = View.VISIBLE
    }

    override val isLoaded: Boolean
        get() = super.isLoaded && bannerView != null

    private fun createBanner() {
        val activity = activity
        val context = contextService.context
        // The container survives rebuilds; only its child views are replaced.
        val container = container ?: FrameLayout(context).also {
            this.container = it
        }
        container.removeAllViews()

        // Failures while tearing down the previous view are only logged, so the rebuild still
        // proceeds.
        try {
            bannerView?.setBannerListener(null)
            bannerView?.destroy()
        } catch (ex: Throwable) {
            logError("On destroy last $ex")
        }
        bannerView = null

        val banner = BannerAdView(activity, unit.getPlacementId())

        // Check that the view can be made visible at all
        banner.visibility = View.VISIBLE
        // If the view cannot become visible, the load fails with "Ad blocked by OS". The view then
        // stays hidden until showAd.
        if (banner.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }
        banner.visibility = View.GONE

        banner.setInternalBannerOptions(
            BannerOptions().placeInContainer(container).internalOptions
        )

        // The container and the banner share the same size, with the banner getting a copy of the
        // layout params.
        val layoutParams = createLayoutParams()
        container.layoutParams = layoutParams
        banner.layoutParams =
            FrameLayout.LayoutParams(layoutParams)

        container.addView(banner)

        val request =
            MediationRequest(Constants.AdType.BANNER, unit.getPlacementId())
        request.setBannerRefreshInterval(0)
        Banner.setBannerListener(this)
        banner.a(
            unit.getPlacementId(),
            true,
            request
        )
        request.setBannerRefreshInterval(0)

        bannerView = banner
        this.request = request
    }

    override fun onHidden() {
        bannerView?.visibility = View.GONE
        super.onHidden()
    }

    /**
     * Exposes the container rather than the banner view, so hosting code keeps the same view
     * across rebuilds.
     */
    override val adView: View?
        get() = container

    override fun onShow(placementId: String, impressionData: ImpressionData) = unit.onImpression(this, impressionData)

    override fun onError(placementId: String, error: BannerError) = unit.onLoadError(this, error.errorMessage)

    override fun onClick(placementId: String) = notifyAdClicked()
}
