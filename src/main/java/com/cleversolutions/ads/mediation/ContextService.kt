package com.cleversolutions.ads.mediation

import com.cleversolutions.internal.mediation.AdManagerImpl

/**
 * The SDK's context source: the host's provider plus the app's pause state and the managers.
 */
interface ContextService : ContextProvider {
    val isPaused: Boolean

    /**
     * True while the app is paused: work handed to it then waits for the resume.
     */
    fun isWaitingForResume(): Boolean

    /**
     * ContextServiceHolder keeps only the most recent manager added.
     */
    fun addManager(manager: AdManagerImpl)
}
