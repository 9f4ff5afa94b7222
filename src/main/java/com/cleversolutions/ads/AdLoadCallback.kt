package com.cleversolutions.ads

/**
 * Load results. A banner view reports through onLoaded and onFailed; the manager's listeners get
 * onAdLoaded and onAdLoadFailed with the ad type.
 */
interface AdLoadCallback {
    /**
     * Every method has an empty default, so each user overrides only its own pair.
     */
    fun onAdLoaded(type: AdType) {}
    fun onAdLoadFailed(type: AdType, error: String) {}
    fun onLoaded() {}
    fun onFailed(error: AdError) {}
}
