package com.cleversolutions.ads

/**
 * App-wide ad settings. loadingMode 5 is manual loading; intervals are in seconds.
 * Privacy values: userConsent 0 undefined, 1 accepted, 2 denied; ccpaStatus 0 undefined,
 * 1 opt out of sale, 2 opt in; taggedAudience 0 undefined, 1 children, 2 not children.
 */
interface AdSettings {
    /**
     * AdsSettingsImpl defaults this to 30 seconds and impressionInterval to 0.
     */
    var refreshInterval: Int
    var loadingMode: Int
    var allowInterstitialInsteadOfRewarded: Boolean
    var impressionInterval: Int
    var isEnabled: Boolean
    var debugMode: Boolean
    var muteAdSounds: Boolean
    /**
     * Filled in place; there is no setter.
     */
    val testDeviceIds: MutableList<String>
    var userConsent: Int
    var ccpaStatus: Int
    var taggedAudience: Int

    fun isAnalyticsCollectionEnabled(): Boolean
    fun isCallbacksOnMainThread(): Boolean
}
