package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.AdNetworkBase

/**
 * Stands for a network that has no real adapter: its initialization always fails.
 */
internal class FallbackAdapter(net: String) : AdNetworkBase(net) {
    /**
     * An empty version is returned because there is no adapter to read one from.
     */
    override fun getVersionAndVerify() = ""

    override fun getRequiredVersion() = ""

    /**
     * A non-empty verify error makes AdRequest skip this adapter when it builds bidding items.
     */
    override fun getVerifyError() = "Adapter Not Found"

    override fun initMain() {
        // Initialization reports failure at once and reuses the verify error as its message.
        onInitialized(false, getVerifyError())
    }
}
