/*
 * Builds the AppLovin ad agents for banners, interstitials, rewarded ads and bidding from
 * mediation settings, and sets up the shared AppLovinSdk instance that they all use.
 * prepareSettings fills appID first. initBidding may then set bidderActivity. initMain reads both,
 * applies the consent settings, creates the SDK and starts it, with this object as the listener.
 * The sdk field is lateinit, so the agent factories and the settings callbacks throw
 * UninitializedPropertyAccessException if they run before initMain.
 */
package com.cleversolutions.adapters.applovin

import android.content.Context
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings

class AppLovinAdapter(net: String) : AdNetworkBase(net), AppLovinCommunicatorSubscriber,
    AppLovinSdk.SdkInitializationListener {

    /**
     * Set by initBidding. When true, initMain uses the activity instead of the application context
     * and switches the SDK to the "max" mediation provider, but only if initBidding ran before
     * initMain.
     */
    private var bidderActivity = false
    lateinit var sdk: AppLovinSdk

    override fun initBanner(info: MediationSettings, size: AdSize): BannerMediationAgent {
        // Medium rectangle banners are not served by this agent; asking for one throws instead of
        // returning an agent.
        if (size == AdSize.MEDIUM_RECTANGLE) throw NotImplementedError()
        val zoneId = info.getString("banner_zoneID", "", null)
        return AppLovinBannerAgent(zoneId, sdk)
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        val zoneId = info.getString("inter_zoneID", "ba5636f75affecbe", "")
        return AppLovinInterstitialAgent(zoneId, sdk)
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        val zoneId = info.getString("reward_zoneID", "70a07458a36bb0a0", "")
        return AppLovinRewardedAgent(zoneId, sdk)
    }

    override fun initBidding(
        adType: Int,
        info: MediationSettings,
        size: AdSize?
    ): BidItem? {
        // Demo settings never bid, so the waterfall agents are used alone.
        if (info.isDemo) return null
        // The key chosen by adType: 1 reads a banner key (the MREC key when the size is medium
        // rectangle), 2 the interstitial key, 4 the rewarded key, and any other type gives an
        // empty id.
        val unitId = when (adType) {
            1 ->
                if (size == AdSize.MEDIUM_RECTANGLE)
                    info.getString("banner_rtbMREC", "", "")
                else info.getString("banner_rtb", "a2ae9b429fe4ef50", "")
            2 ->
                info.getString("inter_rtb", "a47d45d5c0bc87ab", "")
            4 ->
                info.getString("reward_rtb", "cdb77e51fc16cac5", "")
            else -> ""
        }
        // An empty unit id means no bidding for this type; for example, MREC bidding happens only
        // when "banner_rtbMREC" is configured, because its default is empty.
        if (unitId.isEmpty()) return null
        bidderActivity = true
        return AppLovinBidAgent(adType, info, unitId, this)
    }

    override fun getCommunicatorId() = "cleveradssolutions"

    override fun getRequiredVersion() = "10.3.3"

    override fun getVersionAndVerify(): String {
        return AppLovinSdk.VERSION
    }

    override fun initMain() {
        // When prepareSettings found no SDK_KEY, a built-in key is used.
        if (appID.isEmpty()) {
            appID = "TxhDiMQVbncc9h4M1QzqCMODZz7gMzTwuF8bbT6CKipTPuqQJoFV8dihbrNzpxthA0ImTOyt6mLWeAxyyBS5q9"
        }
        val activity: Context = if (bidderActivity) {
            contextService.activity
        } else contextService.context

        // Set GDPR
        var value = getMetaData("AL_gdpr")
        // Metadata overrides the settings: "AL_gdpr" equal to "1" grants consent, and any other
        // present value denies it.
        if (value != null) AppLovinPrivacySettings.setHasUserConsent(
            value == "1",
            activity
        )
        else {
            val consent = settings.userConsent
            // A consent value of 0 leaves the SDK default untouched; 1 grants consent and any
            // other value denies it.
            if (consent != 0) AppLovinPrivacySettings.setHasUserConsent(
                consent == 1,
                activity
            )
        }

        // Set CCPA
        value = getMetaData("AL_ccpa")
        // "AL_ccpa" equal to "0" allows sale of data, and any other present value sets
        // do-not-sell.
        if (value != null) AppLovinPrivacySettings.setDoNotSell(
            value != "0",
            activity
        )
        else {
            val ccpa = settings.ccpaStatus
            // A CCPA status of 0 leaves the SDK untouched, 2 allows sale, and any other value (for
            // example 1) sets do-not-sell.
            if (ccpa != 0) AppLovinPrivacySettings.setDoNotSell(
                ccpa != 2,
                activity
            )
        }

        // Set User is child
        if (settings.taggedAudience != 0) AppLovinPrivacySettings.setIsAgeRestrictedUser(
            settings.taggedAudience == 1,
            activity
        )
        // The same CCPA rules feed the Facebook data processing options: the "FB_ccpa" metadata
        // first, then the shared ccpaStatus.
        value = getMetaData("FB_ccpa")
        if (value != null) applyFacebookDataProcessing(value != "0")
        else {
            val ccpa = settings.ccpaStatus
            if (ccpa != 0) applyFacebookDataProcessing(ccpa != 2)
        }

        // Set additional
        sdk = AppLovinSdk.getInstance(
            appID, AppLovinSdkSettings(activity).also { parameters ->
                parameters.isMuted = settings.muteAdSounds
                parameters.setVerboseLogging(settings.debugMode)
                // Test device ids are passed to the SDK only when at least one is configured.
                if (settings.testDeviceIds.isNotEmpty()) {
                    parameters.testDeviceAdvertisingIds = settings.testDeviceIds.toList()
                }
            },
            activity
        )
        // The MAX mediation provider is set when bidding is active or when the "AL_max" metadata
        // is "1".
        if (bidderActivity || getMetaData("AL_max") == "1") {
            // MAXAdMediationSDK
            sdk.mediationProvider = "max"
        }
        if (getUserID().isNotEmpty()) {
            sdk.userIdentifier = getUserID()
        }
        // Completion arrives in onSdkInitialized on this adapter.
        sdk.initializeSdk(this)
    }

    // Sets Facebook's data processing options through reflection
    @Suppress("UNCHECKED_CAST")
    private fun applyFacebookDataProcessing(value: Boolean) {
        // All throwables are swallowed, so a missing Facebook class or method leaves the options
        // unchanged and never breaks initialization.
        try {
            val settingsClass =
                Class.forName("com.facebook.ads.internal.settings.AdInternalSettings")
            val setOptions =
                settingsClass.getMethod("setDataProcessingOptions", Array<String>::class.java, Int::class.javaObjectType, Int::class.javaObjectType)
            // true passes the "LDU" option with two zero arguments; false passes an empty array
            // with null for both integer arguments.
            if (value) setOptions.invoke(
                null,
                arrayOf("LDU"),
                0,
                0
            )
            else setOptions.invoke(null, arrayOf<String>(), null, null)
        } catch (ignored: Throwable) {
        }
    }

    override fun prepareSettings(info: MediationSettings) {
        // The key from the settings JSON is read only when no appID is set and the settings are
        // not demo; optString returns an empty string when SDK_KEY is absent, which lets initMain
        // fall back to the built-in key.
        if (appID.isEmpty() && !info.isDemo) {
            appID = info.readSettings().optString("SDK_KEY")
        }
    }

    // Init Method
    override fun onSdkInitialized(configuration: AppLovinSdkConfiguration?) {
        // The configuration is ignored and success is always reported.
        onInitialized(true, "")
    }

    /**
     * Both settings callbacks go to the live SDK settings, so they need initMain to have run.
     */
    override fun onDebugModeChanged(debugMode: Boolean) {
        sdk.settings.setVerboseLogging(debugMode)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        sdk.settings.isMuted = muted
    }

    override fun onMessageReceived(message: AppLovinCommunicatorMessage?) {
        // Communicator messages are only logged as warnings.
        warning(message.toString())
    }

    /**
     * The bid agents reach the SDK through this method.
     */
    fun requireSdk(): AppLovinSdk {
        return sdk
    }
}
