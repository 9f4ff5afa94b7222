/*
 * Adapts the Yandex banner view to the mediation banner agent. Each setup builds a fresh
 * BannerAdView, sizes it from adSize and attaches this class as its listener. It then loads the
 * view with a request carrying age, gender and location from AndroidAds.targeting. SDK callbacks
 * are forwarded to postLoaded, postFailure and notifyAdClicked. destroy hands the current view to
 * dispatchTarget, and destroyTarget detaches the listener before destroying a view.
 */
package com.cleversolutions.adapters.yandex

import android.view.View
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError

internal class YandexBannerAdapter(
    private val placement: String
) : BannerMediationAgent(), BannerAdEventListener {

    var bannerView: BannerAdView? = null

    override val adView: View?
        get() = bannerView

    // Demo mode uses the test block id matching the banner size
    private fun resolveBlockId(): String {
        // Outside test mode the placement is used as given. In test mode the size index picks the
        // id: for example, index 2 gives the 300x250 demo id, and any index other than 1 or 2
        // gives the 320x50 one.
        if (!isTestMode) return placement
        return when (getSizeIndex()) {
            1 -> "R-M-DEMO-728x90"
            2 -> "R-M-DEMO-300x250"
            else -> "R-M-DEMO-320x50"
        }
    }

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is BannerAdView) {
            target.setBannerAdEventListener(null)
            target.destroy()
        }
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(bannerView)
        bannerView = null
    }

    override fun onPrepare() {
        postSetup()
        super.onPrepare()
    }

    override fun setup() {
        // A view left by an earlier load is detached and destroyed first; a failure there is only
        // logged, so the new load still goes ahead.
        bannerView?.let {
            try {
                it.setBannerAdEventListener(null)
                it.destroy()
            } catch (t: Throwable) {
                logError("Destroy view: $t")
            }
            bannerView = null
        }

        val view = BannerAdView(contextService.context)
        view.visibility = View.VISIBLE
        // The view must accept visibility changes to show an ad
        if (view.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
        bannerView = view

        view.setBlockId(resolveBlockId())
        // Adaptive sizes go through flexibleSize, and fixed ones use the exact width and height.
        if (adSize.isAdaptive) {
            view.setAdSize(AdSize.flexibleSize(adSize.width, adSize.height))
        } else {
            view.setAdSize(AdSize(adSize.width, adSize.height))
        }
        view.setBannerAdEventListener(this@YandexBannerAdapter)
        view.layoutParams = createLayoutParams()

        val request = AdRequest.Builder().apply {
            // Age is sent only when positive; gender code 1 maps to male, 2 to female, and any
            // other value sends no gender.
            AndroidAds.targeting.let { info ->
                if (info.age > 0) setAge(info.age.toString())
                if (info.gender == 1) {
                    setGender("male")
                } else if (info.gender == 2) {
                    setGender("female")
                }
                info.location?.let { setLocation(it) }
            }
        }.build()
        view.loadAd(request)
    }

    override fun onAdLoaded() = postLoaded()

    override fun onAdFailedToLoad(error: AdRequestError) = postFailure(error.description)

    override fun onLeftApplication() = notifyAdClicked()
}
