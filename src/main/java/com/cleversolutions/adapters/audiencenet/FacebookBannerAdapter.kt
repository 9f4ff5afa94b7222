/*
 * Banner agent for Audience Network whose loading happens in setup: onPrepare only queues setup.
 * setup maps the size index to an SDK size, wraps a new AdView in a FrameLayout and loads it, with
 * a bid string if one was given. adView exposes the FrameLayout, not the AdView. destroy passes
 * bannerView to dispatchTarget and clears both fields.
 */
package com.cleversolutions.adapters.audiencenet

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FacebookBannerAdapter(
    private val placement: String,
    private val bid: String?
) : BannerMediationAgent(), AdListener {
    var adLayout: FrameLayout? = null
    private var bannerView: AdView? = null

    /**
     * Any AdView target is destroyed after the base cleanup.
     */
    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is AdView) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(bannerView)
        bannerView = null
        adLayout = null
    }

    override fun setup() {
        // Index 0 maps to height 50, 1 to height 90 and 2 to the 250-high rectangle; any other
        // index reports a wrong size and loads nothing.
        val size = when (getSizeIndex()) {
            0 -> AdSize.BANNER_HEIGHT_50
            1 -> AdSize.BANNER_HEIGHT_90
            2 -> AdSize.RECTANGLE_HEIGHT_250
            else -> {
                notifyWrongSize()
                return
            }
        }
        val context: Context = context

        val view = AdView(context, placement, size)
        val layout = FrameLayout(context)
        // Width comes from the agent's adSize for this context; height wraps the ad.
        view.layoutParams = FrameLayout.LayoutParams(adSize.getWidth(context), FrameLayout.LayoutParams.WRAP_CONTENT)

        layout.addView(view)

        view.visibility = View.VISIBLE
        // The OS may keep the view hidden
        if (view.visibility != View.VISIBLE) throw Error("Ad blocked by OS")

        val loadConfig = view.buildLoadAdConfig().withAdListener(this)
        // bid is non-null only for agents made by FacebookBidder; it is attached to the load
        // config and logged.
        if (bid != null) {
            loadConfig.withBid(bid)
            logError("Request with bid: $bid")
        }

        // Fields are assigned only after the visibility check passes, so a thrown Error leaves the
        // old values in place.
        bannerView = view
        adLayout = layout
        view.loadAd(loadConfig.build())
    }

    /**
     * A null bannerView gives false, because null is not equal to false.
     */
    override val isAvailable: Boolean
        get() = super.isAvailable && bannerView?.isAdInvalidated == false

    override val adView: View?
        get() = adLayout

    /**
     * No request is made here. Loading happens in setup.
     */
    override fun onPrepare() {
        super.onPrepare()
        postSetup()
    }

// AdListener implementation
    override fun onAdLoaded(ad: Ad?) {
        postLoaded()
    }

    override fun onAdClicked(ad: Ad?) {
        notifyAdClicked()
    }

    /**
     * Any SDK error during the ad's life is reported as a load failure with the SDK's message.
     */
    override fun onError(ad: Ad?, error: AdError?) {
        postFailure(error?.errorMessage)
    }

    override fun onLoggingImpression(ad: Ad?) {
    }
}
