package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * Log output and status updates for mediation agents.
 */
interface MediationLogger {

    fun getContext(): Context?

    fun onAgentStatusChanged(agent: MediationAgent)

    fun logWarning(message: String)

    /**
     * verbose defaults to false.
     */
    fun log(message: String, verbose: Boolean = false)
}
