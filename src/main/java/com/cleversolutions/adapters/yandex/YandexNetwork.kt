/*
 * Registers Yandex with the mediation base. It reports the SDK version, initializes the Yandex SDK
 * with consent and logging settings, and creates one adapter per ad format from the mediation
 * settings. Initialization of the main process completes through this class's own listener, which
 * reports success to onInitialized. A second process uses InitListener instead, whose callback
 * does nothing.
 */
package com.cleversolutions.adapters.yandex

import android.content.Context
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.yandex.mobile.ads.common.InitializationListener
import com.yandex.mobile.ads.common.MobileAds

internal class YandexNetwork : AdNetworkBase("Yandex"), InitializationListener {

    override fun getRequiredVersion(): String =
        "4.3.0"

    override fun getVersionAndVerify(): String {
        return MobileAds.getLibraryVersion()
    }

    override fun initMain() {
        if (settings.debugMode) onDebugModeChanged(true)
        // Consent from metadata takes precedence over the global setting
        getMetaData("Ya_gdpr")?.let {
            MobileAds.setUserConsent(it == "1")
        } ?: settings.userConsent.let {
            if (it != 0)
                MobileAds.setUserConsent(it == 1)
        }
        MobileAds.initialize(contextService.context, this)
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MobileAds.enableLogging(enabled)
    }

    override fun initBanner(info: MediationSettings): BannerMediationAgent {
        val id = info.getString("banner_id", "R-M-DEMO-320x50-app_install", null)
        return YandexBannerAdapter(id)
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        val id = info.getString("reward_id", "R-M-DEMO-rewarded-client-side-rtb", null)
        return YandexRewardedAdapter(id)
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        // Demo settings ignore inter_id and use a fixed demo block id.
        val id = if (info.isDemo) "R-M-DEMO-320x480"
        else info.getString("inter_id", "", null)
        return YandexInterstitialAdapter(id)
    }

    override fun onInitializationCompleted() {
        onInitialized(true, "")
    }

    override fun onInitSecondProcess(context: Context) {
        MobileAds.initialize(context, InitListener)
    }
}
