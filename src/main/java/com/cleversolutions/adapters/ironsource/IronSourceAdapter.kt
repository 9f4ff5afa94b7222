/*
 * Connects the IronSource demand-only SDK to mediation for interstitial and rewarded ads.
 * prepareSettings fills appID and rewardedEnabled, and initMain reads both, so settings must be
 * prepared first for the rewarded unit to start. initMain applies privacy flags and targeting,
 * starts the SDK, and registers this object as the single listener for all SDK callbacks. Each
 * agent is stored under its instance id, and every callback looks its agent up by that id, so load
 * results, shows, clicks and rewards reach the right agent. Activity pause and resume events are
 * passed on to IronSource.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceSegment
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.logger.IronSourceLogger
import com.ironsource.mediationsdk.logger.LogListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.utils.IronSourceUtils

class IronSourceAdapter : AdNetworkBase("IronSource"), Application.ActivityLifecycleCallbacks, LogListener,
    ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    override fun getRequiredVersion() = "7.1.11"

    override fun getVerifyError(): String {
        // A blank app key is the only problem checked here.
        if (appID.isEmpty()) {
            return "App Id is empty"
        }
        return ""
    }

    override fun getVersionAndVerify(): String {
        return IronSourceUtils.getSDKVersion()
    }

    override fun initInterstitial(settings: MediationSettings): MediationAgent {
        // The IronSource instance id comes from the "inter_Id" setting and falls back to "0".
        val agent = IronSourceInterstitialAgent(settings.getString("inter_Id", "0", null))
        // The map is written on the main thread. Until this runs, callbacks for this instance id
        // find no agent and are dropped.
        TaskScheduler.runOnMain {
            interstitialAgents[agent.sdkInstanceId] = agent
        }
        return agent
    }

    override fun initMain() {
        // Registering here lets onActivityPaused and onActivityResumed forward lifecycle events to
        // IronSource.
        contextService.activity.application.registerActivityLifecycleCallbacks(this)

        onDebugModeChanged(settings.debugMode)

        if (getUserID().isNotEmpty()) {
            IronSource.setUserId(getUserID())
        }
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)

        // The "IS_ccpa" metadata takes priority: "0" sends do_not_sell "false" and any other value
        // sends "true". Without it, ccpaStatus 2 sends "false", any other nonzero value sends
        // "true", and 0 sets nothing.
        val IS_CCPA = getMetaData("IS_ccpa")
        if (IS_CCPA != null) {
            IronSource.setMetaData("do_not_sell", if (IS_CCPA == "0") "false" else "true")
        } else if (settings.ccpaStatus != 0) {
            IronSource.setMetaData(
                "do_not_sell",
                if (settings.ccpaStatus == 2) "false" else "true"
            )
        }

        // A taggedAudience of 1 marks the user as child-directed, any other nonzero value marks
        // them as not child-directed, and 0 leaves the flag unset.
        if (settings.taggedAudience != 0) {
            IronSource.setMetaData(
                "is_child_directed",
                if (settings.taggedAudience == 1) "true" else "false"
            )
        }

        // The "IS_gdpr" metadata takes priority, and only "1" grants consent. Without it, a
        // userConsent of 1 grants consent, other nonzero values deny it, and 0 leaves it unset.
        val IS_GDPR = getMetaData("IS_gdpr")
        if (IS_GDPR != null) {
            IronSource.setConsent(IS_GDPR == "1")
        } else if (settings.userConsent != 0) {
            IronSource.setConsent(settings.userConsent == 1)
        }
        // A segment is sent only if some field was set; for example, age 25 with gender 0 sends a
        // segment holding only the age. A failure here is only logged and does not stop
        // initialization.
        try {
            with(AndroidAds.targeting) {
                val segment = IronSourceSegment()
                var useSegment = false

                if (age != 0) {
                    segment.age = age
                    useSegment = true
                }
                if (gender == 1) {
                    segment.gender = "male"
                    useSegment = true
                } else if (gender == 2) {
                    segment.gender = "female"
                    useSegment = true
                }
                if (useSegment)
                    IronSource.setSegment(segment)
            }
        } catch (e: Throwable) {
            warning("Set Segment failed: $e")
        }

        contextService.activityOrNull?.let {
            ContextProvider.getInstance().updateActivity(it)
        }

        // The rewarded unit is started only when prepareSettings enabled it; otherwise only
        // interstitials are started.
        if (rewardedEnabled)
            IronSource.initISDemandOnly(
                contextService.application, appID,
                IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO
            )
        else
            IronSource.initISDemandOnly(
                contextService.application, appID,
                IronSource.AD_UNIT.INTERSTITIAL
            )

        onInitializeDelayed()
    }

    /**
     * Once set to true, this stays true, because prepareSettings only recomputes it while it is
     * false.
     */
    private var rewardedEnabled = false

    override fun initRewarded(settings: MediationSettings): MediationAgent {
        val agent = IronSourceRewardedAgent(settings.getString("reward_Id", "0", null))
        TaskScheduler.runOnMain {
            rewardedAgents[agent.sdkInstanceId] = agent
        }
        return agent
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            val className = activity.localClassName
            // Activities whose class name starts with "com.ironsource.sdk." are skipped, so only
            // other activities drive IronSource pause and resume.
            if (!className.startsWith("com.ironsource.sdk.")) {
                IronSource.onPause(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch IronSource:" + e::class.java.name, e)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            val className = activity.localClassName
            if (!className.startsWith("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch IronSource:" + e::class.java.name, e)
        }
    }

    override fun onDebugModeChanged(isEnabled: Boolean) {
        IronSource.setAdaptersDebug(isEnabled)
        // The log listener is registered only when debug is on, and its messages reach onLog.
        if (isEnabled) {
            IronSource.setLogListener(this)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private class IronSourceInterstitialAgent(
        val sdkInstanceId: String
    ) : MediationAgent() {
        override val isAvailable: Boolean
            get() = super.isAvailable
                    && IronSource.isISDemandOnlyInterstitialReady(sdkInstanceId)

        override val isEnabled = false

        override fun onPrepare() {
            // The result arrives later through the adapter's onInterstitialAdReady or
            // onInterstitialAdLoadFailed, keyed by sdkInstanceId.
            IronSource.loadISDemandOnlyInterstitial(activity, sdkInstanceId)
        }

        override fun showAd() {
            (context as? Activity)?.let {
                // When the context is an Activity, IronSource is given the current activity before
                // the ad is shown.
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.showISDemandOnlyInterstitial(sdkInstanceId)
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private class IronSourceRewardedAgent(
        val sdkInstanceId: String
    ) : MediationAgent() {
        override val isAvailable: Boolean
            get() = super.isAvailable
                    && IronSource.isISDemandOnlyRewardedVideoAvailable(sdkInstanceId)

        override val isEnabled = false

        override fun onPrepare() {
            // The result arrives later through onRewardedVideoAdLoadSuccess or
            // onRewardedVideoAdLoadFailed, keyed by sdkInstanceId.
            IronSource.loadISDemandOnlyRewardedVideo(activity, sdkInstanceId)
        }

        override fun showAd() {
            (context as? Activity)?.let {
                ContextProvider.getInstance().updateActivity(it)
            }
            IronSource.showISDemandOnlyRewardedVideo(sdkInstanceId)
        }
    }

    /**
     * Both maps are keyed by sdkInstanceId, so a later agent with the same id replaces the earlier
     * one for all callbacks.
     */
    private val interstitialAgents = mutableMapOf<String, IronSourceInterstitialAgent>()
    private val rewardedAgents = mutableMapOf<String, IronSourceRewardedAgent>()

    override fun onInterstitialAdReady(instanceId: String?) {
        // Null or unknown instance ids are ignored.
        interstitialAgents[instanceId]?.postLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        reportLoadError(interstitialAgents[instanceId], error)
    }

    override fun onInterstitialAdOpened(instanceId: String?) {
        interstitialAgents[instanceId]?.postShown()
    }

    override fun onInterstitialAdClosed(instanceId: String?) {
        // After the ad closes, the agent is scheduled for disposal.
        interstitialAgents[instanceId]?.scheduleDispose()
    }

    override fun onInterstitialAdShowFailed(instanceId: String?, error: IronSourceError?) {
        // A show failure is reported through the agent's onShowError, and a missing error
        // message becomes "Empty error".
        interstitialAgents[instanceId]?.onShowError(error?.errorMessage ?: "Empty error")
    }

    override fun onInterstitialAdClicked(instanceId: String?) {
        // Clicks are forwarded as notifyAdClicked.
        interstitialAgents[instanceId]?.notifyAdClicked()
    }

    /**
     * The reward callback is forwarded as notifyAdCompleted.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        rewardedAgents[instanceId]?.notifyAdCompleted()
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        rewardedAgents[instanceId]?.postLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        reportLoadError(rewardedAgents[instanceId], error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String?) {
        rewardedAgents[instanceId]?.postShown()
    }

    override fun onRewardedVideoAdClosed(instanceId: String?) {
        rewardedAgents[instanceId]?.scheduleDispose()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String?, error: IronSourceError?) {
        rewardedAgents[instanceId]?.onShowError(error?.errorMessage ?: "Empty error")
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        rewardedAgents[instanceId]?.notifyAdClicked()
    }

    // Maps IronSource load error codes to a failure message and retry delay
    private fun reportLoadError(agent: MediationAgent?, error: IronSourceError?) {
        // A null agent is skipped, and a null error falls through to the else branch with a null
        // message. For example, code 1004 fails with "Empty Waterfall" and 3f * 60f = 180f, while
        // 600 uses its own message and 10f. Codes given no number use postFailure's default.
        if (agent != null) when (error?.errorCode) {
            1004 -> agent.postFailure("Empty Waterfall", 3f * 60f)
            606, 509, 510, 610 ->
                agent.postFailure("No Fill")
            527, 506 ->
                agent.postFailure(error?.errorMessage, 3f * 60f)
            520 ->
                agent.postFailure("No Internet")
            508 ->
                agent.postFailure("Init failed", 6f * 60f)
            600 ->
                agent.postFailure(error?.errorMessage, 10f)
            else -> agent.postFailure(error?.errorMessage)
        }
    }

    override fun prepareSettings(settings: MediationSettings) {
        if (appID.isEmpty()) {
            // Only the first settings that provide an app key set appID; later settings do not
            // overwrite it.
            appID = settings.getString("appId", "IRONSOURCE_APP_KEY", "")
        }
        if (!rewardedEnabled) {
            // The rewarded unit is enabled in demo mode, or when the settings contain "reward_Id".
            rewardedEnabled = settings.isDemo
                    || settings.readSettings().has("reward_Id")
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onLog(
        source: IronSourceLogger.IronSourceTag?,
        message: String?,
        messageLevel: Int
    ) {
        // Null messages are dropped, and the tag and level are not used.
        if (message != null) {
            log(message)
        }
    }
}
