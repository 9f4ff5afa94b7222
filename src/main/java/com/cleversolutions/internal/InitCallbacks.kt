package com.cleversolutions.internal

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.mediation.AdManagerImpl

/**
 * Callbacks an app adds to a manager to hear when a rewarded ad closes. While the manager is
 * paused the closes are held and delivered when it resumes.
 */
internal object InitCallbacks {
    /**
     * Callbacks are never removed, and each close reaches all of them, whichever manager added
     * them.
     */
    private val callbacks = ArrayList<Pair<AdManagerImpl, AdCallback>>()
    private var paused = false
    private var heldCloses = 0

    fun addCallback(manager: AdManagerImpl, callback: AdCallback) {
        callbacks.add(manager to callback)
    }

    fun onManagerPaused(manager: AdManagerImpl) {
        // The paused flag is shared by all managers, so a pause from any manager holds closes for
        // every callback.
        paused = true
    }

    fun onRewardedClosed() {
        // Each held close is counted. For example, two closes while paused make each callback's
        // onClosed run twice on resume.
        if (paused) heldCloses++ else notifyClosed()
    }

    fun flushCallbacks() {
        paused = false
        while (heldCloses > 0) {
            heldCloses--
            notifyClosed()
        }
    }

    private fun notifyClosed() {
        callbacks.forEach {
            try {
                it.second.onClosed()
            } catch (e: Throwable) {
                CasLog.logError("Init callback", e)
            }
        }
    }
}
