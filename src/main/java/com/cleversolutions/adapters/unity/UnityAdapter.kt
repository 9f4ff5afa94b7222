/*
 * Adapts the Unity Ads SDK to the mediation base class, covering SDK setup, interstitial and
 * rewarded video, and banners. prepareSettings fills appID, and initMain either reports success at
 * once or posts run to a worker thread. Initialization results reach onInitialized from three
 * places: initMain when the SDK is already up, the outer catch in run, and the SDK listener
 * callbacks. Each video agent is its own load and show listener and forwards events through the
 * post and notify methods. The banner agent keeps one BannerView in adView, reuses it across
 * setups, and clears it on load failure or destroy.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.properties.SdkProperties

internal class UnityAdapter : AdNetworkBase("Unity"),
    IUnityAdsInitializationListener, Runnable {

    override fun getRequiredVersion() = "3.7.5"

    /**
     * An empty string means no problem. The app ID is checked before SDK support, so a missing ID
     * is reported even on an unsupported device.
     */
    override fun getVerifyError(): String =
        when {
            appID.isEmpty() -> "App Id is empty"
            !UnityAds.isSupported() -> "Not supported for API"
            else -> ""
        }

    override fun getVersionAndVerify(): String {
        return SdkProperties.getVersionName()
    }

    override fun prepareSettings(info: MediationSettings) {
        // Only an empty appID is replaced from settings, so an ID set earlier is kept.
        if (appID.isEmpty()) {
            appID = info.getString("GameID", "UNITY_GAME_ID", "")
        }
    }

    /**
     * Debug mode is applied before run is posted, so the flag is set before UnityAds.initialize
     * runs on the worker.
     */
    override fun initMain() {
        if (UnityAds.isInitialized()) {
            onInitialized(true, "")
        } else {
            onDebugModeChanged(settings.debugMode)
            TaskScheduler.postOnWorker(this)
        }
    }

    override fun onDebugModeChanged(enable: Boolean) {
        UnityAds.setDebugMode(enable)
    }

    /**
     * The nested try blocks decide which errors count. A failure writing mediation or privacy
     * metadata only logs a warning. A throw outside them, such as from the application lookup or
     * initialize, reports initialization as failed.
     */
    override fun run() {
        try {
            val context = contextService.application
            try {
                val mediationMetaData = MediationMetaData(context)
                mediationMetaData.setName("CAS")
                mediationMetaData.setVersion(AndroidAds.version)
                mediationMetaData.commit()
            } catch (e: Throwable) {
                warning(e.toString())
            }
            // The SDK listener receives this adapter, so onInitializationComplete or
            // onInitializationFailed finish initialization.
            UnityAds.initialize(context, appID, isDemoAdMode, true, this)
            try {
                val metaData = MetaData(context)
                // A "U_gdpr" meta value takes precedence over settings: "1" gives consent true,
                // and any other non-null value gives false. Without it, userConsent 0 leaves the
                // key unset, 1 gives true and any other value gives false.
                val consent = getMetaData("U_gdpr")
                if (consent != null) metaData.set("gdpr.consent", consent == "1")
                else {
                    val userConsent = settings.userConsent
                    if (userConsent != 0) metaData.set("gdpr.consent", userConsent == 1)
                }
                // A "U_ccpa" meta value of "0" gives false, and any other non-null value gives
                // true. Otherwise ccpaStatus 0 leaves the key unset, 2 gives false and, for
                // example, 1 gives true.
                val privacy = getMetaData("U_ccpa")
                if (privacy != null) metaData.set("privacy.consent", privacy != "0")
                else {
                    val ccpaStatus = settings.ccpaStatus
                    if (ccpaStatus != 0) metaData.set("privacy.consent", ccpaStatus != 2)
                }
                metaData.commit()
            } catch (e: Throwable) {
                warning(e.toString())
            }
        } catch (e: Throwable) {
            onInitialized(false, e.toString())
        }
    }

    override fun onInitializationComplete() {
        onInitialized(true, "")
    }

    override fun onInitializationFailed(
        error: UnityAds.UnityAdsInitializationError?, message: String?
    ) {
        // The error enum is ignored, and a null message becomes "Unknown".
        onInitialized(false, message ?: "Unknown")
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        val placementId = info.getString("inter_PlacementID", "video", null)
        return UnityVideoAd(placementId)
    }

    /**
     * Rewarded uses the same UnityVideoAd class as interstitial; only the settings keys read here
     * differ.
     */
    override fun initRewarded(info: MediationSettings): MediationAgent {
        val placementId = info.getString("reward_PlacementID", "rewardedVideo", null)
        return UnityVideoAd(placementId)
    }

    override fun initBanner(info: MediationSettings, size: AdSize): BannerMediationAgent {
        // A medium rectangle throws instead of returning an agent, so this adapter only serves the
        // other banner sizes.
        if (size == AdSize.MEDIUM_RECTANGLE)
            throw NotImplementedError()
        val placementId = info.getString("banner_PlacementID", "banner", null)
        return UnityBannerAd(placementId)
    }

    /**
     * The placementId arguments of the callbacks below are not compared with the agent's own
     * placement.
     */
    private class UnityVideoAd(
        private val placementId: String
    ) : MediationAgent(), IUnityAdsLoadListener,
        IUnityAdsShowListener {

        override fun setup() {
            UnityAds.load(placementId, this)
        }

        override fun onPrepare() {
            postSetup()
        }

        override fun showAd() {
            // A null activity fails on !!, and a finishing activity throws before UnityAds.show is
            // called.
            val activity = this.activity!!
            if (activity.isFinishing)
                throw Exception("Target activity is finishing")
            UnityAds.show(activity, placementId, this)
        }

        override fun onUnityAdsAdLoaded(placementId: String?) {
            postLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String?, error: UnityAds.UnityAdsLoadError?,
            message: String?
        ) {
            if (error == UnityAds.UnityAdsLoadError.NO_FILL)
                postFailure("No Fill")
            else postFailure(message)
        }

        override fun onUnityAdsShowComplete(
            placementId: String?, state: UnityAds.UnityAdsShowCompletionState?
        ) {
            // Only COMPLETED counts as completion, but scheduleDispose runs for every completion
            // state, including skipped.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) notifyAdCompleted()
            scheduleDispose()
        }

        override fun onUnityAdsShowFailure(
            placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?
        ) {
            // A show failure is reported through onShowError, using the message first, then the error
            // name, then "Internal".
            onShowError(message ?: error?.name ?: "Internal")
        }

        override fun onUnityAdsShowStart(placementId: String?) {
            postShown()
        }

        override fun onUnityAdsShowClick(placementId: String?) {
            notifyAdClicked()
        }
    }

    private class UnityBannerAd(private val placement: String) : BannerMediationAgent(),
        BannerView.IListener {
        override var adView: BannerView? = null

        /**
         * The base handling runs first, and only BannerView targets are also destroyed here.
         */
        override fun destroyTarget(target: Any) {
            super.destroyTarget(target)
            if (target is BannerView) {
                target.destroy()
            }
        }

        /**
         * The view is handed to dispatchTarget and cleared, so a later setup builds a new one.
         */
        override fun destroy() {
            super.destroy()
            dispatchTarget(adView)
            adView = null
        }

        override fun setup() {
            // An existing view is reused; otherwise a new one is sized from adSize and stored. The
            // listener is set again on every setup.
            val banner = adView ?: BannerView(
                activity, placement,
                UnityBannerSize(adSize.width, adSize.height)
            ).also { adView = it }
            banner.setListener(this)
            banner.load()
        }

        override fun reloadAd() {
            // The current activity is registered with ClientProperties before the base reload
            // runs.
            ClientProperties.setActivity(activity)
            super.reloadAd()
        }

        override fun onPrepare() {
            // An agent that is already available reports loaded without another request.
            if (isAvailable) postLoaded()
            else {
                postSetup()
                super.onPrepare()
            }
        }

        override fun onBannerLoaded(view: BannerView?) {
            postLoaded()
        }

        override fun onBannerFailedToLoad(
            view: BannerView?, info: BannerErrorInfo?
        ) {
            // The failed view is released first, so the next setup creates a fresh BannerView.
            dispatchTarget(adView)
            adView = null
            if (info == null)
                postFailure("Unknown error")
            else if (info.errorCode === BannerErrorCode.NO_FILL)
                postFailure("No Fill")
            else postFailure(info.errorCode.name + ": " + info.errorMessage, 120f)
        }

        override fun onBannerClick(view: BannerView?) {
            notifyAdClicked()
        }

        /**
         * Leaving the application sends nothing to the mediation layer.
         */
        override fun onBannerLeftApplication(view: BannerView?) {}
    }
}
