/*
 * Callbacks reporting whether a mediation agent's load succeeded or failed.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent

interface MediationCallback {
    fun onLoadSuccess(agent: MediationAgent)
    fun onLoadFailed(agent: MediationAgent)
}
