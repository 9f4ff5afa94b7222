/*
 * Wraps an AppLovin MAX banner view as a mediation banner agent. onPrepare builds the MaxAdView
 * from bidAgent's unit ID and SDK, makes this adapter its listener and queues setup, which shows
 * the view and starts the load. Load results go both to the base agent and back to bidAgent. The
 * view stays in maxAdView until destroy passes it to dispatchTarget and clears the field.
 */
package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.cleversolutions.ads.mediation.BannerMediationAgent

class AppLovinBannerAdapter(private val bidAgent: AppLovinBidAgent) : BannerMediationAgent(),
    MaxAdViewAdListener {

    var maxAdView: MaxAdView? = null

    /**
     * Size index 1 gives LEADER and 2 gives MREC; any other index, 0 included, gives BANNER.
     */
    private fun toAdFormat(): MaxAdFormat {
        return when (getSizeIndex()) {
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> MaxAdFormat.BANNER
        }
    }

    /**
     * Any MaxAdView target is destroyed after the base cleanup; other target types only get the
     * base handling.
     */
    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is MaxAdView) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(maxAdView)
        maxAdView = null
    }

    override fun setup() {
        // Needs onPrepare to have set the field first; after destroy it is null and this throws.
        val view = maxAdView!!
        view.visibility = View.VISIBLE
        // The OS may keep the view hidden
        if (view.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
        view.loadAd()
    }

    override val adView: View?
        get() = maxAdView

    override fun onPrepare() {
        // The format comes from the size index at prepare time, so a later size change needs a new
        // prepare.
        val view = MaxAdView(bidAgent.getUnitId(), toAdFormat(), bidAgent.getSdk(), activity)
        view.setListener(this)
        view.layoutParams = createLayoutParams()
        view.setBackgroundColor(0)
        // Stored before postSetup so that setup finds the view.
        maxAdView = view
        super.onPrepare()
        postSetup()
    }

// MaxAdListener implementation
    override fun onAdLoaded(maxAd: MaxAd?) {
        // MAX's own refresh is stopped after each load, so the next request comes only from the
        // agent.
        maxAdView?.stopAutoRefresh()
        postLoaded()
        bidAgent.onMaxAdLoaded(this, maxAd)
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
        postFailure(error?.message)
        bidAgent.onMaxAdLoadFailed(this, adUnitId, error)
    }

    override fun onAdClicked(maxAd: MaxAd?) {
        notifyAdClicked()
    }

    override fun onAdDisplayed(maxAd: MaxAd?) {
    }

    /**
     * The expand and collapse state feeds setVisible: collapse reports false and expand reports
     * true.
     */
    override fun onAdCollapsed(maxAd: MaxAd?) {
        setVisible(false)
    }

    override fun onAdExpanded(maxAd: MaxAd?) {
        setVisible(true)
    }

    override fun onAdHidden(ad: MaxAd?) {
    }

    override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
        // A display failure is reported as a load failure with the text "code : message".
        postFailure("${error?.code} : ${error?.message}")
    }
}
