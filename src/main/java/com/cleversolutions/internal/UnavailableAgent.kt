package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.MediationAgent

/**
 * Holds a waterfall slot whose agent could not be created (status 5 adapter not found, 6 init
 * failed), so the slot is checked again later.
 */
internal class UnavailableAgent(index: Int, status: Int, message: String?) : MediationAgent() {
    init {
        setInstanceId(index)
        state = status
        // A null message is passed on as given.
        setLoadError(message)
    }

    override fun onPrepare() {}

    override fun showAd() {
        // Showing always fails, because no network stands behind this slot.
        onShowError("Agent unavailable")
    }
}
