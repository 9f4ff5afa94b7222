/*
 * Shows a Vungle native ad only at medium rectangle size, inside a RelativeLayout that the agent
 * creates. onPrepare checks the size and then calls Vungle.loadAd with a VUNGLE_MREC config. A
 * matching load callback runs handleLoaded, which calls Vungle.getNativeAd, keeps the result in
 * nativeAd, creates an empty container as adView and posts loaded. reloadAd adds nativeAd's view
 * to the container, and hideAgent removes it. Failure and destroy release nativeAd, not the
 * container.
 */
package com.cleversolutions.adapters.vungle

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.Vungle
import com.vungle.warren.af
import com.vungle.warren.error.a_2
import com.vungle.warren.r
import com.vungle.warren.u

internal class VungleNativeAdapter(
    private val placement: String,
    private val adMarkup: String?
) : BannerMediationAgent(), r, u {

    /**
     * The container is created in handleLoaded and stays in place after failure and destroy.
     */
    override var adView: RelativeLayout? = null
    /**
     * The Vungle object whose view is placed in adView. It is null before a successful load and
     * after failure or destroy.
     */
    private var nativeAd: af? = null

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is af) {
            target.b()
        }
    }

    override fun a(placementId: String?) {
        // A throw inside handleLoaded becomes a load failure instead of reaching the caller.
        try {
            handleLoaded(placementId)
        } catch (th: Throwable) {
            postFailure(th.toString())
        }
    }

    // Error code 1 is reported as no fill
    override fun a(placementId: String?, error: a_2?) {
        // Callbacks for other placements are ignored, and a null error is reported as "Unknown
        // error".
        if (placementId == placement)
            if (error != null && error.a() == 1)
                postFailure("No Fill")
            else postFailure(error?.localizedMessage ?: "Unknown error")
    }

    override fun c(placementId: String?) {
        if (placementId == placement)
            notifyAdClicked()
    }

    /**
     * The remaining listener callbacks have no effect for this agent.
     */
    override fun a(placementId: String?, completed: Boolean, clicked: Boolean) {}

    override fun b(placementId: String?) {}

    override fun d(placementId: String?) {}

    override fun e(placementId: String?) {}

    override fun f(placementId: String?) {}

    override fun g(placementId: String?) {}

    override fun h(placementId: String?) {}

    override fun postFailure(message: String?, reloadAfter: Float) {
        // The native object is released before the base failure handling, so nativeAd is null
        // afterwards.
        dispatchTarget(nativeAd)
        nativeAd = null
        super.postFailure(message, reloadAfter)
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(nativeAd)
        nativeAd = null
    }

    override fun reloadAd() {
        // Both adView and nativeAd must be set by a successful handleLoaded, or the !! operators
        // throw. Each call adds the view again, and hideAgent removes the views in between.
        super.reloadAd()
        val container = adView!!
        val nativeAd = this.nativeAd!!
        container.addView(nativeAd.a())
    }

    override fun hideAgent() {
        super.hideAgent()
        val container = adView
        // Before any load the container is null, so there is nothing to remove.
        if (container != null) {
            container.removeAllViews()
        }
    }

    override fun onPrepare() {
        // Any size other than medium rectangle is reported as wrong, and no request is made.
        if (adSize != AdSize.MEDIUM_RECTANGLE) {
            notifyWrongSize()
        } else {
            super.onPrepare()
            Vungle.loadAd(placement, adMarkup, AdConfig().apply {
                a(AdConfig.AdSize.VUNGLE_MREC)
                a(true)
            }, this)
        }
    }

    private fun handleLoaded(placementId: String?) {
        // A mismatched placement is only logged, with no failure posted.
        if (placementId != placement) {
            logError("Loaded wrong Ad format placement: $placementId")
            return
        }
        val config = AdConfig().apply {
            a(true)
            a(AdConfig.AdSize.VUNGLE_MREC)
        }
        val adData = Vungle.getNativeAd(placement, adMarkup, config, this)
        val view = adData?.a()
        // Either a null result or a null view counts as "Missing resources".
        if (adData == null || view == null)
            postFailure("Missing resources")
        else {
            nativeAd = adData

            adData.setAdVisibility(true)

            // The view only receives its centering rules here; it is added to the container later
            // in reloadAd.
            view.layoutParams = RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            val container = RelativeLayout(context)
            // The new container takes its layout from createLayoutParams and is empty until
            // reloadAd.
            container.layoutParams = createLayoutParams()
            adView = container
            postLoaded()
        }
    }
}
