/*
 * Wraps a myTarget banner view as a mediation banner agent. Setup destroys any earlier view and
 * maps the requested height to one of three fixed myTarget sizes. It then builds and configures a
 * fresh view and loads it either from a bid payload or by slot. The SDK listener callbacks report
 * load, failure and clicks back to the mediation layer, and reloadAd sends the bidding win notice
 * when a bid is attached.
 */
package com.cleversolutions.adapters.mytarget

import android.view.View
import androidx.annotation.NonNull
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.my.target.ads.MyTargetView

internal class MyTargetBannerAdapter(
    private val slotId: Int,
    private val bid: MyTargetBidding?
) : BannerMediationAgent(), MyTargetView.MyTargetViewListener {

    private var bannerView: MyTargetView? = null

    fun setBannerView(view: MyTargetView?) {
        bannerView = view
    }

    override fun destroyTarget(target: Any) {
        super.destroyTarget(target)
        if (target is MyTargetView) target.destroy()
    }

    override fun destroy() {
        super.destroy()
        dispatchTarget(getBannerView())
        setBannerView(null)
    }

    override fun setup() {
        val context = contextService.context
        try {
            getBannerView()?.destroy()
        } catch (e: Throwable) {
            logError("Destroy view: $e")
        }
        setBannerView(null)
        // The conditions read the agent's adSize property, because the local is not yet in scope
        // here. Height 250 or more gives 300x250, 90 to 249 gives 728x90 and 50 to 89 gives
        // 320x50. A height of 49 or less reports a wrong size and leaves no view.
        val adSize = when {
            adSize.height > 249 -> MyTargetView.AdSize.ADSIZE_300x250
            adSize.height > 89 -> MyTargetView.AdSize.ADSIZE_728x90
            adSize.height > 49 -> MyTargetView.AdSize.ADSIZE_320x50
            else -> {
                notifyWrongSize()
                return
            }
        }

        val view = MyTargetView(context)

        view.slotId = slotId
        view.adSize = adSize
        view.isRefreshAd = false
        view.isMediationEnabled = false
        view.listener = this
        view.layoutParams = createLayoutParams()

        val params = view.customParams
        val targeting = AndroidAds.targeting
        params.age = targeting.age
        // Gender codes 1 and 2 pass through unchanged; every other value becomes -1.
        params.gender = when (targeting.gender) {
            1 -> 1
            2 -> 2
            else -> -1
        }

        setBannerView(view)

        val bidPayload = bid?.getBidPayload()
        if (bidPayload != null) {
            logInfo("Load with bid: $bidPayload")
            view.loadFromBid(bidPayload)
        } else {
            view.load()
        }
    }

    fun getBannerView(): MyTargetView? = bannerView
    override val adView: View? get() = getBannerView()
    override fun reloadAd() {
        super.reloadAd()
        if (bid != null) {
            bid.notifyWin()
        }
    }

    /**
     * A view that is already available is reported as loaded at once; otherwise a new setup is
     * posted before the base preparation runs.
     */
    override fun onPrepare() {
        @Suppress("LeakingThis")
        if (isAvailable) postLoaded() else {
            postSetup()
            super.onPrepare()
        }
    }

    override fun onLoad(@NonNull banner: MyTargetView) {
        postLoaded()
    }

    override fun onNoAd(reason: String, @NonNull banner: MyTargetView) {
        postFailure(reason)
    }

    override fun onClick(@NonNull banner: MyTargetView) {
        notifyAdClicked()
    }

}
