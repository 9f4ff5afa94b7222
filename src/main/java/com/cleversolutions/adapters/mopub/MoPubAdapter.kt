/*
 * Connects the MoPub SDK to the mediation layer: it chooses one ad unit ID to start the SDK with
 * and initializes the SDK once on the main thread. It also builds the interstitial, banner and
 * rewarded agents. Rewarded ads have no per-ad listener, so this class is the single rewarded
 * listener and passes each callback to the agent registered under the callback's ad unit ID in
 * rewardedAdapters. Only agents created through initRewarded receive rewarded events, and only
 * after their main-thread registration has run.
 */
package com.cleversolutions.adapters.mopub

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds

class MoPubAdapter : AdNetworkBase("MoPub"),
    SdkInitializationListener, MoPubRewardedAdListener, Runnable {

    /**
     * Maps an ad unit ID to the rewarded agent that receives its callbacks; a later initRewarded
     * with the same ID replaces the earlier agent.
     */
    private val rewardedAdapters: MutableMap<String, MoPubRewardedAdapter> = mutableMapOf()

    override fun getRequiredVersion(): String {
        return "5.18.0"
    }

    override fun getVersionAndVerify(): String {
        return getConstValue("com.mopub.common.MoPub", "SDK_VERSION")
    }

    override fun getVerifyError(): String {
        // Returns a message for the first failing check, so a tagged audience of 1 is reported
        // even when the app ID is also missing.
        if (settings.taggedAudience == 1) {
            return "Not allowed to tagged for children apps"
        }
        if (appID.isEmpty()) {
            return "Missing or Invalid MoPub Ad Unit ID"
        }
        return ""
    }

    override fun prepareSettings(info: MediationSettings) {
        // An app ID that is already set is kept; otherwise the first non-empty of the
        // interstitial, banner and rewarded IDs becomes the app ID.
        if (appID.isEmpty()) {
            if (info.isDemo) {
                appID = "b195f8dd8ded45fe847ad89ed1d016da"
            } else {
                val prefs = info.readSettings()
                appID = prefs.optString("inter_Id")
                if (appID.isNotEmpty()) return
                appID = prefs.optString("banner_Id")
                if (appID.isNotEmpty()) return
                appID = prefs.optString("reward_Id")
                if (appID.isNotEmpty()) return
            }
        }
    }

    override fun initMain() {
        // Both paths register this object as the rewarded listener before reporting success, so
        // rewarded callbacks are never left without a router.
        if (MoPub.isSdkInitialized()) {
            MoPubRewardedAds.setRewardedAdListener(this)
            onInitialized(true, "")
        } else {
            // Only accessed; the result is not used
            contextService.activity
            // The SDK is initialized in run(), posted to the main thread; success is reported
            // later from onInitializationFinished.
            TaskScheduler.runOnMain(this)
        }
    }

    override fun run() {
        try {
            // Log level follows debugMode; any exception thrown by the SDK call is reported as a
            // failed init with its text.
            MoPub.initializeSdk(
                contextService.activity, SdkConfiguration.Builder(appID).withLogLevel(
                    if (settings.debugMode) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE
                ).build(), this
            )
        } catch (error: Throwable) {
            onInitialized(false, error.toString())
        }
    }

    override fun onInitializationFinished() {
        MoPubRewardedAds.setRewardedAdListener(this)
        onInitialized(true, "")
    }

    /**
     * Each rewarded callback is routed by ad unit ID; events for IDs with no registered agent are
     * dropped by the safe call.
     */
    override fun onRewardedAdLoadSuccess(adUnitId: String) { rewardedAdapters[adUnitId]?.postLoaded() }

    override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) { rewardedAdapters[adUnitId]?.postFailure(errorCode.toString()) }

    override fun onRewardedAdStarted(adUnitId: String) { rewardedAdapters[adUnitId]?.postShown() }

    /**
     * A show error goes to onShowError rather than postFailure, so it is not reported as a load
     * failure.
     */
    override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) { rewardedAdapters[adUnitId]?.onShowError(errorCode.toString()) }

    override fun onRewardedAdClicked(adUnitId: String) { rewardedAdapters[adUnitId]?.notifyAdClicked() }

    override fun onRewardedAdClosed(adUnitId: String) { rewardedAdapters[adUnitId]?.scheduleDispose() }

    /**
     * One completion can name several ad unit IDs, and every registered agent among them is
     * notified.
     */
    override fun onRewardedAdCompleted(adUnitIds: Set<String>, reward: MoPubReward) { adUnitIds.forEach { rewardedAdapters[it]?.notifyAdCompleted() } }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        return MoPubInterstitialAdapter(
            info.getString("inter_Id", "24534e1901884e398f1253216226017e", null)
        )
    }

    override fun initBanner(info: MediationSettings, size: AdSize): BannerMediationAgent {
        // Medium rectangles use the banner_mrecId key, while every other size uses banner_Id.
        val bannerId = if (size == AdSize.MEDIUM_RECTANGLE)
            info.getString("banner_mrecId", "252412d5e9364a05ab77d9396346d73d", null)
        else info.getString("banner_Id", "b195f8dd8ded45fe847ad89ed1d016da", null)
        return MoPubBannerAdapter(bannerId)
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        val adapter = MoPubRewardedAdapter(
            info.getString("reward_Id", "920b6145fb1546cf8b5cf2ac34638bb7", null)
        )
        // Registration is posted to the main thread, so the agent is returned before it is in the
        // map.
        TaskScheduler.runOnMain {
            rewardedAdapters[adapter.getUnitId()] = adapter
        }
        return adapter
    }

    // Builds the targeting keywords from the user's location, age and gender
    class Keywords internal constructor() {
        /**
         * Example: age 30 and gender 2 give "gmext,m_age:30,m_gender:f". With no location, no
         * positive age and a gender other than 1 or 2, it returns "". A location alone still
         * returns "gmext,,", because it counts as written but adds no text.
         */
        fun buildKeywords(): String {
            val profile = AndroidAds.targeting
            val builder = StringBuilder()
            builder.append("gmext,")
            var written = profile.location != null
            if (profile.age > 0) {
                written = true
                builder.append("m_age:").append(profile.age)
            }
            builder.append(',')
            if (profile.gender == 1) {
                written = true
                builder.append("m_gender:m")
            } else if (profile.gender == 2) {
                written = true
                builder.append("m_gender:f")
            }
            return if (written) builder.toString() else ""
        }
    }


    companion object {
        /**
         * A single shared instance; all three agent types call buildKeywords on it for each load.
         */
        val keywords = Keywords()
    }
}
