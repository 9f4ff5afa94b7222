/*
 * Starts the FairBid SDK and creates a FairBidBidding unit for each supported ad type.
 * prepareSettings fills an empty appID from the settings. initMain applies CCPA and GDPR choices,
 * preferring manifest metadata over the mediation settings, and then either reports success at
 * once if the SDK has already started, or schedules run on the main thread. run configures and
 * starts the SDK, then applies user targeting, and reports the result through onInitialized.
 */
package com.cleversolutions.adapters.fairbid

import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.fyber.FairBid
import com.fyber.fairbid.internal.Logger
import com.fyber.fairbid.mediation.abstr.CachedAd
import com.fyber.fairbid.user.Gender
import com.fyber.fairbid.user.UserInfo
import java.util.Calendar

class FairBidAdapter : AdNetworkBase("FairBid"), Runnable, CachedAd {

    override fun initBidding(
        type: Int,
        info: MediationSettings,
        bannerSize: AdSize?
    ): BidItem? {
        // 1 - banner, 2 - interstitial, 4 - rewarded
        val placementId = when (type) {
            // Unknown types fall through to 0 and return null; for example, type 4 reads reward_Id
            // with default 349783.
            2 ->
                info.getInt("inter_Id", 349780, 0)
            4 ->
                info.getInt("reward_Id", 349783, 0)
            1 -> {
                // Medium rectangle banners are refused before any placement lookup.
                if (bannerSize == AdSize.MediumRectangle) {
                    warning("Not supported Medium Rectangle")
                    return null
                }
                info.getInt("banner_Id", 349779, 0)
            }
            else -> 0
        }
        return if (placementId != 0) {
            FairBidBidding(type, info, placementId)
        } else null
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        Logger.setDebugLogging(enabled)
        if (enabled) Logger.enableAutomationLogging()
        else Logger.disableAutomationLogging()
    }

    override fun onMuteAdSoundsChanged(enabled: Boolean) {
        // Mute ads sounds
        FairBid.Settings.setMuted(enabled)
    }

    /**
     * Reflection keeps this optional: if the Audience Network class or method is missing, the
     * exception is swallowed and nothing is applied.
     */
    private fun applyDataProcessing(limitedDataUse: Boolean) {
        try {
            val processingOptions = Class.forName(
                "com.facebook.ads.internal.settings.AdInternalSettings"
            ).getMethod("setDataProcessingOptions", Array<String>::class.java, Int::class.javaObjectType, Int::class.javaObjectType)
            // The limited option passes "LDU" with 0, 0; otherwise an empty option list with null
            // values is passed.
            if (limitedDataUse) processingOptions.invoke(
                null,
                arrayOf("LDU"), 0, 0
            )
            else processingOptions.invoke(
                null,
                arrayOf<String>(), null, null
            )
        } catch (ignored: Throwable) {
        }
    }

    override fun prepareSettings(info: MediationSettings) {
        // Take the app id from the mediation settings when none was set
        if (appID.isEmpty()) {
            // A value of 0 or less leaves appID empty, so getVerifyError and initMain both report
            // "App Id is empty".
            val idFromSettings = info.getInt("appId", 120554, 0)
            if (idFromSettings > 0) appID = idFromSettings.toString()
        }
    }

    override fun getVerifyError(): String {
        if (appID.isEmpty()) return "App Id is empty"
        return ""
    }

    override fun getVersionAndVerify(): String =
        getConstValue("com.fyber.FairBid", "SDK_VERSION")

    override fun initMain() {
        if (appID.isEmpty()) {
            onInitialized(false, "App Id is empty")
            return
        }
        val activity = contextService.activity
        // Privacy status 0 means not set
        getMetaData("FB_ccpa")?.let { value ->
            applyDataProcessing(value != "0")
        } ?: let {
            val ccpa = settings.ccpaStatus
            if (ccpa != 0) {
                applyDataProcessing(ccpa != 2)
            }
        }
        getMetaData("F_ccpa")?.let { sign ->
            UserInfo.setIabUsPrivacyString(
                if (sign != "0") "1NYN" else "1NNN",
                activity
            )
        } ?: let {
            val ccpa = settings.ccpaStatus
            if (ccpa != 0) {
                UserInfo.setIabUsPrivacyString(
                    if (ccpa != 2) "1NYN" else "1NNN",
                    activity
                )
            }
        }
        // Only metadata "1" grants consent. Without metadata, userConsent 0 skips the call, 1
        // grants consent, and other values deny it.
        getMetaData("F_gdpr")?.let { sign ->
            UserInfo.setGdprConsent(
                sign == "1",
                activity
            )
        } ?: let {
            val gdpr = settings.userConsent
            if (gdpr != 0) {
                UserInfo.setGdprConsent(
                    gdpr == 1,
                    activity
                )
            }
        }

        if (FairBid.hasStarted()) {
            onInitialized(true, "")
        } else {
            // SDK init
            TaskScheduler.runOnMain(this)
        }
    }

    override fun run() {
        try {
            // Auto requesting is disabled, so placements load only when the ad agents request
            // them.
            val configure = FairBid.configureForAppId(appID)
                .disableAutoRequesting()
            if (settings.debugMode) configure.enableLogs()
            configure.start(contextService.activity)

            try {
                // Targeting failures are logged as a warning and do not fail initialization.
                val userInfo = AndroidAds.targeting

                if (userInfo.gender == 1)
                    UserInfo.setGender(Gender.MALE)
                else if (userInfo.gender == 2)
                    UserInfo.setGender(Gender.FEMALE)

                userInfo.location?.let { UserInfo.setLocation(it) }
                if (userInfo.age > 0) {
                    // For age 30 this subtracts 30 years from now and clears the month and day
                    // fields, so mainly the year is meant to carry the value.
                    val birthDate = Calendar.getInstance()
                    birthDate.add(Calendar.YEAR, -userInfo.age)
                    birthDate.clear(Calendar.MONTH)
                    birthDate.clear(Calendar.DATE)
                    UserInfo.setBirthDate(birthDate.time)
                }
            } catch (throwable: Throwable) {
                warning("Set User info failed: $throwable")
            }

            onInitialized(true, "")
        } catch (throwable: Throwable) {
            // Any failure while configuring or starting the SDK is reported as a failed
            // initialization with the throwable's text.
            onInitialized(false, throwable.toString())
        }
    }

    override fun getRequiredVersion(): String = "3.19.0"
}
