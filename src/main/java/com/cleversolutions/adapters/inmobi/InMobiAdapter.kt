/*
 * Sets up the InMobi SDK for mediation and builds the agents and bidding units for its placements.
 * prepareSettings fills in the account ID. initMain applies the debug and mute flags and posts an
 * InitTask to the main thread, and that task calls invoke, which sets targeting and starts
 * InMobiSdk.init. The SDK then calls onInitializationComplete, which passes success or the error
 * message to onInitialized. Agents from the init methods get no bidding unit, so they load
 * directly.
 */
package com.cleversolutions.adapters.inmobi

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.ContextServiceHolder
import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener
import org.json.JSONObject

class InMobiAdapter : AdNetworkBase("InMobi"), Function0<Unit>, SdkInitializationListener {

    companion object {
        internal const val KEY_ACCOUNT_ID = "AccountID"
        internal const val KEY_INTER_PLACEMENT = "inter_PlacementID"
        internal const val KEY_REWARD_PLACEMENT = "reward_PlacementID"
        internal const val KEY_BANNER_PLACEMENT = "banner_PlacementID"
        internal const val KEY_INTER_RTB_PLACEMENT = "inter_rtb"
        internal const val KEY_REWARD_RTB_PLACEMENT = "reward_rtb"
        internal const val KEY_BANNER_RTB_PLACEMENT = "banner_rtb"

        private const val DEFAULT_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID"
        private const val DEFAULT_INTER_PLACEMENT_ID = 1474764471193L
        private const val DEFAULT_REWARD_PLACEMENT_ID = 1604172258933L
        private const val DEFAULT_BANNER_PLACEMENT_ID = 1476700515284L
    }

    override fun getRequiredVersion(): String = "9.2.1"

    override fun prepareSettings(info: MediationSettings) {
        // Reads the account ID only while appID is still empty, so an ID set earlier is kept.
        if (appID.isEmpty()) {
            appID = info.getString(
                KEY_ACCOUNT_ID,
                DEFAULT_ACCOUNT_ID,
                ""
            )
        }
    }

    override fun initMain() {
        ContextServiceHolder.context
        onDebugModeChanged(settings.debugMode)
        onMuteAdSoundsChanged(settings.muteAdSounds)
        // invoke runs later on the main thread through InitTask, after the debug and mute settings
        // above are already applied.
        TaskScheduler.runOnMain(InitTask(this))
    }

    override fun onInitializationComplete(error: Error?) {
        onInitialized(error == null, error?.localizedMessage.orEmpty())
    }

    override fun invoke() {
        // Targeting errors are only logged as a warning, so a failure here still lets the SDK init
        // below run.
        try {
            val userProfile = AndroidAds.targeting
            // An exact age wins. Only when there is none does a tagged audience of 1 set the
            // under-18 age group and the education level.
            if (userProfile.age != 0) {
                InMobiSdk.setAge(userProfile.age)
            } else if (settings.taggedAudience == 1) {
                InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.BELOW_18)
                InMobiSdk.setEducation(InMobiSdk.Education.HIGH_SCHOOL_OR_LESS)
            }
            // Gender 1 maps to male and 2 to female; any other value leaves gender unset.
            if (userProfile.gender == 1) {
                InMobiSdk.setGender(InMobiSdk.Gender.MALE)
            } else if (userProfile.gender == 2) {
                InMobiSdk.setGender(InMobiSdk.Gender.FEMALE)
            }
            userProfile.location?.let { location ->
                InMobiSdk.setLocation(location)
            }
        } catch (e: Throwable) {
            warning(e.toString())
        }
        try {
            InMobiSdk.init(
                ContextServiceHolder.context,
                appID,
                buildConsentObject(),
                this
            )
        } catch (e: Throwable) {
            // A throw from init is reported as a failed initialization with the exception text.
            onInitialized(false, e.toString())
        }
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        InMobiSdk.setLogLevel(
            if (enabled) InMobiSdk.LogLevel.DEBUG
            else InMobiSdk.LogLevel.NONE
        )
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        InMobiSdk.setApplicationMuted(muted)
    }

    // Builds the consent object passed to InMobiSdk.init; null when consent is not set.
    private fun buildConsentObject(): JSONObject? {
        // IM_gdpr metadata decides the flag when it is present: "1" gives true and any other value
        // gives false. Without it, userConsent 1 gives true, 0 returns null from the whole method,
        // and any other value gives false. For example, no metadata and userConsent 2 yields
        // {gdpr_consent_available: false, gdpr: "1"}.
        val gdpr = getMetaData("IM_gdpr")?.let {
            it == "1"
        } ?: when (settings.userConsent) {
            0 -> return null
            1 -> true
            else -> false
        }
        val json = JSONObject()
        json.put("gdpr_consent_available", gdpr)
        json.put("gdpr", "1")
        // The IAB consent string is added only when the IM_iab metadata is present.
        getMetaData("IM_iab")?.let {
            json.put("gdpr_consent", it)
        }
        return json
    }

    override fun getVersionAndVerify(): String = InMobiSdk.getVersion()

    override fun getVerifyError(): String {
        if (appID.isEmpty()) return "Empty account ID"
        return ""
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        return InMobiInterstitialAgent(info.getLong(KEY_INTER_PLACEMENT, DEFAULT_INTER_PLACEMENT_ID, null), null)
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        // Rewarded uses the same interstitial agent class; only the placement key and the default
        // differ.
        return InMobiInterstitialAgent(info.getLong(KEY_REWARD_PLACEMENT, DEFAULT_REWARD_PLACEMENT_ID, null), null)
    }

    override fun initBanner(info: MediationSettings): BannerMediationAgent {
        return InMobiBannerAgent(info.getLong(KEY_BANNER_PLACEMENT, DEFAULT_BANNER_PLACEMENT_ID, null), null)
    }

    override fun initBidding(adType: Int, info: MediationSettings, size: AdSize?): BidItem? {
        val placementID = when (adType) {
            1 -> info.getLong(KEY_BANNER_RTB_PLACEMENT, DEFAULT_BANNER_PLACEMENT_ID, 0)
            2 -> info.getLong(KEY_INTER_RTB_PLACEMENT, DEFAULT_INTER_PLACEMENT_ID, 0)
            4 -> info.getLong(KEY_REWARD_RTB_PLACEMENT, DEFAULT_REWARD_PLACEMENT_ID, 0)
            else -> 0L
        }
        // A placement of 0, or an ad type other than 1, 2 or 4, gives no bidding item for this ad
        // type.
        if (placementID == 0L) return null
        return InMobiBiddingUnit(adType, info, placementID)
    }
}
