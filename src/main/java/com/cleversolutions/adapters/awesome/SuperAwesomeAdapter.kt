/*
 * Adapts the SuperAwesome SDK by creating banner agents and fullscreen agents for interstitial and
 * rewarded placements. Fullscreen agents are stored in fullscreenAds under their placement id, and
 * onEvent finds the agent for each SDK event by that id and forwards the event on a worker thread.
 * Each banner agent is its own SAInterface listener and ignores events for other placements.
 * Fullscreen agents choose between two SDK load, show and readiness paths with a useNewSdk flag
 * fixed at construction.
 */
package com.cleversolutions.adapters.awesome

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import java.util.LinkedHashMap
import tv.superawesome.lib.i.b_2
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.a_2
import tv.superawesome.sdk.publisher.g

class SuperAwesomeAdapter : AdNetworkBase("SuperAwesome"), SAInterface {

    /**
     * Reads the SDK version by making the declared getVersion method accessible and invoking it
     * with no receiver, which works only because that method is static.
     */
    override fun getVersionAndVerify(): String {
        val method =
            SAVersion::class.java.getDeclaredMethod("getVersion")
        method.isAccessible = true
        return method.invoke(null) as String
    }

    override fun initBanner(info: MediationSettings, size: AdSize): BannerMediationAgent {
        // The placement is chosen by height, with the tallest size checked first: for example,
        // height 250 reads banner_mpu (default 30472), 90 reads banner_tablet, 50 reads banner_Id,
        // and 49 or less throws NotImplementedError.
        val adId = when {
            size.height > 249 ->
                info.getInt("banner_mpu", 30472, null)
            size.height > 89 ->
                info.getInt("banner_tablet", 30475, null)
            size.height > 49 ->
                info.getInt("banner_Id", 30471, null)
            else -> throw NotImplementedError()
        }
        return SuperAwesomeBannerAd(adId)
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        val adId: Int
        val isNewSdk: Boolean
        // Demo mode uses the fixed placement 30473 on the older path; otherwise inter_Id must be
        // at least 1, or creation fails with "Empty ID", and an isInterVideo value above zero
        // selects the newer path.
        if (info.isDemo) {
            SAInterstitialAd.b()
            adId = 30473
            isNewSdk = false
        } else {
            val settings = info.readSettings()
            adId = settings.optInt("inter_Id", 0)
            if (adId < 1) throw Error("Empty ID")
            isNewSdk = settings.optInt("isInterVideo", 0) > 0
        }
        // Registering the agent lets onEvent route events to it; a second agent with the same id
        // replaces the earlier entry.
        return SuperAwesomeFullscreenAd(adId, isNewSdk, false).also {
            fullscreenAds[adId] = it
        }
    }

    override fun initMain() {
        val app = contextService.application
        // SDK Init
        SAInterstitialAd.a(this)
        g.a(this)
        a_2.a(app, settings.debugMode)
        g.c()
        g.b()
        onInitializeDelayed()
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        if (info.isDemo) g.a()
        // Rewarded placements always use the newer path and are rewardable, so adEnded on them
        // reports completion.
        val adId = info.getInt("reward_Id", 30479, 0)
        return SuperAwesomeFullscreenAd(adId, true, true).also {
            fullscreenAds[adId] = it
        }
    }

    private val fullscreenAds = LinkedHashMap<Int, SuperAwesomeFullscreenAd>()

    /**
     * The event is forwarded on a worker thread; events for ids with no registered agent are
     * dropped.
     */
    override fun onEvent(adId: Int, event: SAEvent?) {
        TaskScheduler.postOnWorker {
            fullscreenAds[adId]?.handleSdkEvent(event)
            legacyFullscreenAds[adId]?.handleSdkEvent(event)
        }
    }

    private val legacyFullscreenAds = LinkedHashMap<Int, SuperAwesomeFullscreenAd>()

    private class SuperAwesomeFullscreenAd(
        private val adId: Int,
        private val useNewSdk: Boolean,
        private val rewardable: Boolean
    ) : MediationAgent() {

        // Set only by showAd, so show-stage events arriving before any show request are ignored.
        // Close and a failed show clear it again.
        private var showRequested = false

        override val isEnabled get() = false

        fun handleSdkEvent(event: SAEvent?) {
            // A null event returns early. Load events are handled at any time, while show-stage
            // events are gated by showRequested.
            when (event ?: return) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> postLoaded()
                SAEvent.adFailedToLoad -> postFailure("Load failed")
                SAEvent.adEmpty -> postFailure("No Fill")

                SAEvent.adShown -> {
                    if (showRequested) postShown()
                }
                SAEvent.adFailedToShow -> {
                    if (showRequested) {
                        showRequested = false
                        // A failed show is reported through onShowError on this agent.
                        onShowError("Internal")
                    }
                }
                SAEvent.adClicked -> {
                    if (showRequested) notifyAdClicked()
                }
                SAEvent.adEnded -> {
                    // Completion is reported only for rewardable agents, so interstitials ignore
                    // adEnded.
                    if (showRequested && rewardable) notifyAdCompleted()
                }
                SAEvent.adClosed -> {
                    if (showRequested) {
                        showRequested = false
                        scheduleDispose()
                    }
                }
                else -> {}
            }
        }

        override fun setup() {
            // If the placement already reports ready, load success is posted at once without a new
            // request.
            if (checkReady()) postLoaded()
            else if (useNewSdk) g.a(adId, activity)
            else SAInterstitialAd.a(adId, activity)
        }

        override val isAvailable: Boolean
            get() = super.isAvailable && isReadyAsync()

        override fun onPrepare() {
            postSetup()
        }

        override fun showAd() {
            showRequested = true
            if (useNewSdk) {
                g.c(rewardable)
                g.b(adId, activity)
            } else {
                SAInterstitialAd.b(adId, activity)
            }
        }

        // Uses the same useNewSdk choice as setup and showAd, so readiness is checked on the same
        // path that loaded and shows the ad.
        override fun checkReady(): Boolean =
            if (useNewSdk) g.a(adId)
            else SAInterstitialAd.a(adId)
    }

    private class SuperAwesomeBannerAd(private val adId: Int) : BannerMediationAgent(),
        SAInterface {

        private var banner: SABannerAd? = null
        /**
         * True after onPrepare() has issued the first load; reloadAd only issues another load while
         * it is set and clears it first.
         */
        private var loadRequested = false

        override fun destroyTarget(target: Any) {
            super.destroyTarget(target)
            (target as? SABannerAd)?.a()
        }

        /**
         * The view is handed off for disposal and cleared before base failure handling runs, so
         * the next onPrepare builds a fresh banner.
         */
        override fun postFailure(message: String?, delay: Float) {
            dispatchTarget(getBanner())
            setBanner(null)
            super.postFailure(message, delay)
        }

        fun setBanner(ad: SABannerAd?) {
            banner = ad
        }

        override fun destroy() {
            super.destroy()
            dispatchTarget(getBanner())
            setBanner(null)
        }

        /**
         * Elvis binds tighter than &&, so a missing banner makes the agent unavailable rather than
         * failing.
         */
        override val isAvailable: Boolean
            get() = super.isAvailable && getBanner()?.b() ?: false

        fun getBanner() = banner

        override val adView get() = banner

        /**
         * Only the first reload after onPrepare issues a load, because the flag is cleared here;
         * later reloads do nothing until onPrepare runs again.
         */
        override fun reloadAd() {
            super.reloadAd()
            if (loadRequested) {
                loadRequested = false
                getBanner()?.a(activity)
            }
        }

        override fun onPrepare() {
            val banner = SABannerAd(activity)
            banner.setId(b_2.a(1_000_000, 1_500_000))
            banner.setListener(this)
            if (isTestMode) banner.setTestMode(true)
            banner.c()
            banner.layoutParams = createLayoutParams()
            banner.a(adId)
            setBanner(banner)
            loadRequested = true
            super.onPrepare()
        }

        override fun onEvent(placementId: Int, event: SAEvent?) {
            // Events for other placements are ignored.
            if (adId != placementId) return
            when (event) {
                SAEvent.adLoaded, SAEvent.adAlreadyLoaded -> postLoaded()
                // A failed show is treated like a failed load, so postFailure also disposes of the
                // view.
                SAEvent.adFailedToLoad, SAEvent.adFailedToShow ->
                    postFailure("Load failed")
                SAEvent.adEmpty ->
                    postFailure("No Fill")
                SAEvent.adClicked ->
                    notifyAdClicked()
                else ->
                    logInfo("Unknown event: $event")
            }
        }
    }

    override fun getRequiredVersion() = ""
}
