/*
 * Loads an AppLovin banner through the SDK ad service and renders each received ad into one
 * AppLovinAdView. The view is created on the first successful load and reused for later loads. The
 * view is paused by onHidden and resumed by showAd. postFailure and destroy hand the view to
 * dispatchTarget and drop the reference, so the next received ad creates a fresh view, which
 * destroyTarget finally destroys.
 */
package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.BannerMediationAgent

class AppLovinBannerAgent(private val zone: String, private val sdk: AppLovinSdk) :
    BannerMediationAgent(), AppLovinAdClickListener, AppLovinAdLoadListener {
    private var bannerView: AppLovinAdView? = null

    private fun getAppLovinSize(): AppLovinAdSize {
        // A size index of 0 maps to BANNER and 1 to LEADER; any other index throws, which
        // adReceived turns into a load failure.
        return when (getSizeIndex()) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }
    }

    fun getBannerView(): AppLovinAdView? {
        return bannerView
    }

    fun setAdView(value: AppLovinAdView?) {
        bannerView = value
    }

    override val adView: View?
        get() = getBannerView()

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        // After the base handling, an AppLovinAdView target is also destroyed so that its SDK
        // resources are released.
        if (target is AppLovinAdView) target.destroy()
    }

    override fun onPrepare() {
        // With no zone, the ad is requested by size; otherwise the zone id decides the ad.
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(getAppLovinSize(), this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
        super.onPrepare()
    }

    override fun showAd() {
        super.showAd()
        // The bang operator needs a view, which exists only after adReceived has succeeded and
        // before postFailure or destroy clears it.
        getBannerView()!!.resume()
    }

    override fun postFailure(message: String?, retryIn: Float) {
        // The failed view is handed off and forgotten, so a retry builds a new one.
        dispatchTarget(getBannerView())
        setAdView(null)
        super.postFailure(message, retryIn)
    }

    // AppLovinAdClickListener
    override fun adClicked(ad: AppLovinAd?) {
        notifyAdClicked()
    }

    // AppLovinAdLoadListener
    override fun adReceived(ad: AppLovinAd?) {
        // A null ad is reported as a failure with the default retry delay.
        if (ad == null) {
            postFailure("Ad lost view")
            return
        }
        try {
            var bannerAdView = getBannerView()
            // A view left over from an earlier load is reused; only the first ad builds one, with
            // click callbacks routed to this agent.
            if (bannerAdView == null) {
                var view = AppLovinAdView(sdk, getAppLovinSize(), context)
                view.setAdClickListener(this)
                view.layoutParams = createLayoutParams()
                setAdView(view)
                view.visibility = View.VISIBLE
                // If the view does not keep VISIBLE, the load fails with a retry delay of 360.
                if (view.visibility != View.VISIBLE) {
                    postFailure("Ad blocked by OS", 360f)
                    return
                }
                bannerAdView = view
            }
            bannerAdView!!.renderAd(ad)
            postLoaded()
        } catch (e: Throwable) {
            // Any error while building or rendering the view becomes a load failure carrying the
            // exception text.
            postFailure(e.toString())
        }
    }

    override fun failedToReceiveAd(errorCode: Int) {
        // AppLovin error codes are turned into failure messages and retry delays by
        // AppLovinErrorHandler.
        AppLovinErrorHandler.handleError(this, errorCode)
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(getBannerView())
        setAdView(null)
    }

    override fun onHidden() {
        // Paused while hidden; showAd resumes it.
        getBannerView()?.pause()
        super.onHidden()
    }
}
