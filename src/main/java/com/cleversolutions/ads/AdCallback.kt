package com.cleversolutions.ads

/**
 * Content callback for one show.
 */
interface AdCallback {
    /**
     * The example gives each show its own instance, holding per-show state.
     */
    fun onShown(ad: AdStatus)
    fun onShowFailed(message: String)
    fun onClicked()
    fun onComplete()
    fun onClosed()
}
