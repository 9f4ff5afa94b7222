package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAgent

/**
 * Log output and listener registration for mediation agents.
 */
interface MediationLogger {

    fun getContext(): Context?

    fun addListener(agent: MediationAgent)

    fun logWarning(message: String)

    /**
     * bySource defaults to false.
     */
    fun log(text: String, bySource: Boolean = false)
}
