/*
 * Shows a Vungle banner for one placement, with optional ad markup, sized from getSizeIndex.
 * onPrepare calls h.a with this agent cast to r. When the one-argument a callback arrives for this
 * placement, handleLoaded calls h.a again with the agent cast to u. If that returns a view, it is
 * centered, stored in adView, marked pendingPlay and reported as loaded. reloadAd then calls a()
 * on the view once, and failure or destroy hand the view to dispatchTarget and clear it.
 */
package com.cleversolutions.adapters.vungle

import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.vungle.warren.AdConfig
import com.vungle.warren.ad
import com.vungle.warren.error.a_2
import com.vungle.warren.g_2
import com.vungle.warren.h
import com.vungle.warren.r
import com.vungle.warren.u

internal class VungleBannerAdapter(
    private val placement: String,
    private val adMarkup: String?
) : BannerMediationAgent(), r, u {

    override var adView: ad? = null

    // Set when a loaded banner has not been played yet
    private var pendingPlay = false
    /**
     * Size index 0 maps to BANNER, 1 to BANNER_LEADERBOARD, 2 to VUNGLE_MREC, and any other index
     * to BANNER_SHORT.
     */
    private val bannerSize: AdConfig.AdSize
        get() = when (getSizeIndex()) {
            0 -> AdConfig.AdSize.BANNER
            1 -> AdConfig.AdSize.BANNER_LEADERBOARD
            2 -> AdConfig.AdSize.VUNGLE_MREC
            else -> AdConfig.AdSize.BANNER_SHORT
        }

    /**
     * The base handling runs first, and only targets of type ad also get b() called.
     */
    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is ad) {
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

    /**
     * Every failure, including "Missing resources" from handleLoaded, releases the current view
     * first, so adView is null afterwards.
     */
    override fun postFailure(message: String?, reloadAfter: Float) {
        dispatchTarget(adView)
        adView = null
        super.postFailure(message, reloadAfter)
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(adView)
        adView = null
    }

    override fun reloadAd() {
        super.reloadAd()
        val banner = adView
        // The flag is cleared after the first reload, so a() runs once per loaded view; with a
        // null adView the flag is still cleared.
        if (pendingPlay) {
            banner?.a()
            pendingPlay = false
        }
    }

    override fun onPrepare() {
        val config = g_2(bannerSize)
        // The casts to r and u choose which overload of h.a is called here and in handleLoaded.
        // super.onPrepare runs after the request.
        h.a(placement, adMarkup, config, this as r)
        super.onPrepare()
    }

    private fun handleLoaded(placementId: String?) {
        // A mismatched placement is only logged, so no failure is posted and the agent keeps
        // waiting.
        if (placementId != placement) {
            logError("Loaded wrong Ad format placement: $placementId")
            return
        }
        val config = g_2(bannerSize)
        val banner = h.a(placement, adMarkup, config, this as u)
        if (banner == null) {
            postFailure("Missing resources")
        } else {
            adView = banner
            banner.setAdVisibility(true)
            banner.a(true)
            // The layout rules center the view when its parent is a RelativeLayout.
            banner.layoutParams = RelativeLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            pendingPlay = true
            postLoaded()
        }
    }
}
