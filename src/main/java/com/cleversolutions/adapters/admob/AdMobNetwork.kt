/*
 * Connects the AdMob SDK to the mediation framework: it configures and starts the SDK, then builds
 * one agent per ad format that loads and shows AdMob banners, interstitials, rewarded and app-open
 * ads. Start-up runs initMain, which applies audience tags and test devices, locks the IronSource
 * network and calls MobileAds.initialize. The completion callback posts this object to a worker
 * thread, and its run unlocks IronSource and reports a delayed initialization. Each agent keeps
 * its loaded SDK object in a field, turns SDK callbacks into postLoaded, postFailure, postShown,
 * notifyAdClicked and scheduleDispose calls, and drops the object in destroy.
 */
package com.cleversolutions.adapters.admob

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import com.cleversolutions.adapters.admob.AdMobRequests.getAdRequest
import com.cleversolutions.adapters.admob.AdMobRequests.getAdSize
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.AgentListener
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.CasLog
import com.google.android.gms.ads.AdError as AdMobError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

internal class AdMobNetwork : AdNetworkBase("AdMob"), OnInitializationCompleteListener, Runnable {

    override fun isEarlyInit(): Boolean {
        return true
    }

    override fun getRequiredVersion(): String {
        return ""
    }

    override fun getVersionAndVerify(): String {
        return "20.4.0"
    }

    /**
     * Returns an error only on Android 8 (API 26 or 27) when isAvoidAndroid8ANRAllowed is set and
     * the device has under 1500 MiB of memory. Passing skipVerify returns no error without any
     * checks.
     */
    override fun getVerifyError(skipVerify: Boolean): String {
        if (skipVerify) return ""
        return if ((Build.VERSION.SDK_INT == 27 || Build.VERSION.SDK_INT == 26)
            && isAvoidAndroid8ANRAllowed
        ) {
            val manager =
                contextService.context.getSystemService(Context.ACTIVITY_SERVICE)
                        as ActivityManager
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            // totalMem is in bytes, so dividing by 1048576 gives MiB. A device with 1073741824
            // bytes gives 1024, which is below 1500, so the error is returned; a device with
            // 4294967296 bytes gives 4096 and passes.
            return if (info.totalMem / 1048576 < 1500) "Not supported Android 8" else ""
        } else ""
    }

    override fun initMain() {
        val context = contextService.context
        // This check only logs a mismatch and never stops initialization.
        verifyAppId(context)

        // Starts from the SDK's current configuration so values set elsewhere are kept, then adds
        // tags and test devices; the result is set before initialize is called.
        val configuration = MobileAds.getRequestConfiguration().toBuilder()
        applyTagSettings(configuration)
        val devices = settings.testDeviceIds
        if (devices.isNotEmpty()) {
            configuration.setTestDeviceIds(devices.toList())
        }
        MobileAds.setRequestConfiguration(configuration.build())
        // Must be called before initialize for the SDK to honor it, so AdMob does not start its
        // own mediation adapters.
        MobileAds.disableMediationAdapterInitialization(context)
        // Lock init to delay before init IronSource
        lockInitializeNetwork("IronSource")
        // Completion arrives in onInitializationComplete, and the IronSource lock taken just above
        // is released only from there, through run.
        MobileAds.initialize(context, this)
        onMuteAdSoundsChanged(settings.muteAdSounds)
    }

    private fun verifyAppId(context: Context) {
        try {
            // Skipped in demo mode, and for App IDs without '~', which are never compared with the
            // manifest.
            if (isDemoAdMode) return
            val appID = appID
            if (!appID.contains('~')) return
            val info = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            // If the manifest has no meta-data, info.metaData is null and this call throws; the
            // catch below turns that into a warning.
            val currentID = info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID")
            if (currentID != appID) {
                CasLog.e("The Google Mobile Ads SDK was initialized incorrectly. Please set a valid App ID inside the AndroidManifest.\nValid: $appID\nCurrent: $currentID")
            }
        } catch (th: Throwable) {
            warning(th.toString());
        }
    }

    private fun applyTagSettings(config: RequestConfiguration.Builder) {
        // A value of 1 sets both child-directed and under-age-of-consent to true, 2 sets both to
        // false, and any other value leaves both unspecified, so the two tags always change
        // together.
        when (settings.taggedAudience) {
            1 -> {
                config.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                config.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
            }
            2 -> {
                config.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                config.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
            }
            else -> {
                config.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED)
                config.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
            }
        }
    }

    override fun onInitializationComplete(status: InitializationStatus) {
        // Hands the work to run on a worker thread instead of doing the unlock on the SDK
        // callback's thread.
        TaskScheduler.postOnWorker(this)
    }

    override fun run() {
        unlockInitializeNetwork("IronSource")
        // The IronSource lock is released first, then onInitializeDelayed is called with 1000.
        onInitializeDelayed(1000)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        MobileAds.setAppMuted(muted)
    }

    override fun initAppOpenAd(settings: String, manager: AdManager): AgentListener {
        return AppOpenAgent(settings, manager)
    }

    override fun initBanner(info: MediationSettings): BannerMediationAgent {
        val adUnit =
            info.getString("banner_AdUnit", "ca-app-pub-3940256099942544/6300978111", null)
        return BannerAgent(adUnit)
    }

    /**
     * Owns a single AdView that onPrepare creates lazily and reuses across loads, until a failure
     * or destroy releases it through dispatchTarget and clears the field.
     */
    private class BannerAgent(private val adUnitId: String) : BannerMediationAgent(false) {

        private val listener = BannerListener(this)
        @SuppressLint("StaticFieldLeak")
        override var adView: AdView? = null

        override fun destroyTarget(target: Any) {
            super.destroyTarget(target)
            // Only AdView targets are destroyed here; other targets get just the base handling.
            if (target is AdView) target.destroy()
        }

        override fun postFailure(message: String?, delay: Float) {
            // Releasing the view on failure makes the next onPrepare build a fresh AdView instead
            // of reusing the failed one.
            dispatchTarget(adView)
            adView = null
            super.postFailure(message, delay)
        }

        override fun destroy() {
            super.destroy()
            dispatchTarget(adView)
            adView = null
        }

        override fun onHidden() {
            adView?.pause()
            super.onHidden()
        }

        override fun setup() {
            // Requires onPrepare to have created the view first, or the !! throws.
            val view = adView!!
            // Ensure view is visible on Screen to avoid OS custom blocking.
            view.visibility = View.VISIBLE
            // If the system kept the view from becoming visible, setup fails with an Error instead
            // of loading.
            if (view.visibility != View.VISIBLE) {
                throw Error("Ad blocked by OS")
            }
            // Paused until showAd resumes it, so the view does not refresh while it is not shown.
            view.pause()
            view.adListener = listener
            view.loadAd(getAdRequest(this))
        }

        override fun onPrepare() {
            var adView = this.adView
            // Size and ad unit are applied only when the view is new, so a reused view keeps the
            // size it was created with.
            if (adView == null) {
                dispatchTarget(this.adView)
                adView = AdView(contextService.context)
                this.adView = adView
                adView.setBackgroundColor(0)
                adView.setAdSize(getAdSize(adSize, contextService))
                adView.adUnitId = adUnitId
            }

            // Adaptive is on whenever the banner is displayed or the refresh interval is below 30.
            // With refreshInterval 20 it is true even when hidden; with 60 it follows
            // isBannerDisplayed.
            setAdaptive(isBannerDisplayed() || adsConfig.refreshInterval < 30)
            super.onPrepare()
            postSetup()
        }

        override fun showAd() {
            super.showAd()
            // Resumes the view that setup paused, and requires a view to exist.
            adView!!.resume()
        }
    }

    /**
     * Maps AdView events onto the banner agent; the interstitial and rewarded load callbacks
     * repeat the same failure mapping.
     */
    private class BannerListener(private val agent: MediationAgent) : AdListener() {
        override fun onAdClosed() {
            agent.scheduleDispose()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // Internal errors pass 300 and no-fill passes 120 as the postFailure delay. Any other
            // code uses postFailure's default with the SDK message.
            when (adError.code) {
                AdRequest.ERROR_CODE_INTERNAL_ERROR -> agent.postFailure(
                    adError.message, 300F
                )
                AdRequest.ERROR_CODE_NO_FILL ->
                    agent.postFailure("No Fill", 120F)
                else ->
                    agent.postFailure(adError.message)
            }
        }

        override fun onAdLoaded() {
            agent.postLoaded()
        }

        override fun onAdOpened() {
            agent.postShown()
        }

        override fun onAdClicked() {
            // A click is reported through notifyAdClicked, while the ad opening is reported as a
            // show.
            agent.notifyAdClicked()
        }
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        val adUnit =
            info.getString("inter_AdUnit", "ca-app-pub-3940256099942544/8691691433", null)
        return InterstitialAgent(adUnit)
    }

    private class InterstitialAgent(private val adUnitId: String) : MediationAgent() {

        /**
         * Created once per agent and attached to each newly loaded ad.
         */
        private val callback = FullScreenCallback(this)
        var interstitialAd: InterstitialAd? = null

        override fun destroy() {
            super.destroy()
            // With the callback detached, later events from the released ad no longer reach this
            // agent.
            interstitialAd?.fullScreenContentCallback = null
            interstitialAd = null
        }

        /**
         * Needs both the base state and a held ad, so a cleared interstitialAd reads as not
         * loaded.
         */
        override val isLoaded: Boolean
            get() = super.isLoaded && interstitialAd != null

        override fun setup() {
            InterstitialAd.load(contextService.context, adUnitId,
                getAdRequest(this), object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        ad.fullScreenContentCallback = callback
                        postLoaded()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        when (adError.code) {
                            AdRequest.ERROR_CODE_INTERNAL_ERROR -> postFailure(
                                adError.message, 300f
                            )
                            AdRequest.ERROR_CODE_NO_FILL -> postFailure(
                                "No Fill", 120f
                            )
                            else -> postFailure(adError.message)
                        }
                    }
                })
        }

        override fun onPrepare() {
            postSetup()
        }


        override fun showAd() {
            // Requires a loaded ad; with none, the !! throws.
            interstitialAd!!.show(activity)
        }
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        val adUnit =
            info.getString("reward_AdUnit", "ca-app-pub-3940256099942544/5224354917", null)
        return RewardedAgent(adUnit)
    }

    /**
     * Shared by the interstitial and rewarded agents. Showing reports postShown, dismissal
     * schedules disposal, and a show failure with a null SDK error is reported as "Internal".
     */
    private class FullScreenCallback(private val agent: MediationAgent) :
        FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            agent.postShown()
        }

        override fun onAdDismissedFullScreenContent() {
            agent.scheduleDispose()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdMobError?) {
            agent.onShowError(adError?.toString() ?: "Internal")
        }

        override fun onAdClicked() {
            agent.notifyAdClicked()
        }
    }

    /**
     * Receives the app-open load result and passes it at most once to the pending AdLoadCallback,
     * if there is one.
     */
    private class AppOpenAgent(private val adUnitId: String, manager: AdManager) :
        AppOpenAd.AppOpenAdLoadCallback(),
        AdStatus, AgentListener {

        private var appOpenAd: AppOpenAd? = null
        private var callback: AdLoadCallback? = null

        override val bidValue: Double
            get() = 0.0

        override val default: Int
            get() = 2

        override val netName = "AdMob"

        /**
         * The callback is cleared after use so a later load result cannot notify the same caller
         * again. An exception thrown by the caller is logged and does not reach the SDK.
         */
        override fun onAdLoaded(ad: AppOpenAd) {
            this.appOpenAd = ad
            try {
                callback?.onLoaded()
            } catch (th: Throwable) {
                CasLog.e("Catch App Open Ad exception on loaded:" + th.javaClass.name, th)
            }
            this.callback = null
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            // A failed load drops any ad held from an earlier load.
            this.appOpenAd = null
            try {
                callback?.onFailed(AdError(adError.getCode(), adError.message))
            } catch (th: Throwable) {
                CasLog.e("Catch App Open Ad exception on loaded:" + th.javaClass.name, th)
            }
            this.callback = null
        }
    }

    class RewardedAgent constructor(private val adUnitId: String) :
        MediationAgent(), OnUserEarnedRewardListener {

        private val callback = FullScreenCallback(this)
        var rewardedAd: RewardedAd? = null

        override fun destroy() {
            // Unlike the interstitial agent, this agent releases the ad before the base destroy
            // runs.
            rewardedAd?.fullScreenContentCallback = null
            rewardedAd = null
            super.destroy()
        }

        override val isLoaded: Boolean
            get() = super.isLoaded && rewardedAd != null

        override fun setup() {
            RewardedAd.load(contextService.context, adUnitId,
                getAdRequest(this), object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        ad.fullScreenContentCallback = callback
                        postLoaded()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        when (adError.code) {
                            AdRequest.ERROR_CODE_INTERNAL_ERROR -> postFailure(
                                adError.message, 300f
                            )
                            AdRequest.ERROR_CODE_NO_FILL -> postFailure(
                                "No Fill", 120f
                            )
                            else -> postFailure(adError.message)
                        }
                    }
                })
        }

        override fun onPrepare() {
            postSetup()
        }

        override fun showAd() {
            // Passes this agent as the reward listener, so onUserEarnedReward below fires for this
            // show.
            rewardedAd!!.show(activity, this)
        }

        override fun onUserEarnedReward(reward: RewardItem) {
            // Earning a reward is reported through notifyAdCompleted.
            notifyAdCompleted()
        }
    }
}
