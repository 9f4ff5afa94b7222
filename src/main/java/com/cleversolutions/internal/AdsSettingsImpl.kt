/*
 * Keeps the app-wide ad settings in memory with defaults. debugMode and muteAdSounds also pass
 * through to MediationManager, and the banner refresh and impression delay setters write the same
 * fields as the interface properties.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdSettings
import com.cleversolutions.internal.mediation.MediationManager

internal class AdsSettingsImpl : AdSettings {
    override var refreshInterval = 30
    override var loadingMode = 0
    override var allowInterstitialInsteadOfRewarded = false
    override var impressionInterval = 0
    override var isEnabled = true
    override val testDeviceIds = ArrayList<String>()
    override var userConsent = 0
    override var ccpaStatus = 0
    override var taggedAudience = 0

    /**
     * No backing field: reads and writes go to MediationManager's flag.
     */
    override var debugMode: Boolean
        get() = MediationManager.isNativeDebugMode
        set(value) = MediationManager.setNativeDebugMode(value)

    override var muteAdSounds = false
        set(value) {
            field = value
            MediationManager.muteAdSounds(value)
        }

    override fun isAnalyticsCollectionEnabled() = isEnabled

    override fun isCallbacksOnMainThread() = true

    fun setBannerRefresh(seconds: Int) {
        refreshInterval = seconds
    }

    fun setInterDelay(seconds: Int) {
        impressionInterval = seconds
    }
}
