/*
 * Maps AppLovin error codes to failure messages and retry delays: the configuration and response
 * codes retry after 120, no fill (204) retries after 60, and the network codes and unknown codes
 * use the default delay of postFailure.
 */
package com.cleversolutions.adapters.applovin

import com.cleversolutions.ads.mediation.MediationAgent

object AppLovinErrorHandler {

    fun handleError(agent: MediationAgent, code: Int) {
        when (code) {
            // Internal
            -7 -> agent.postFailure("Invalid Zone", 120f)
            -22 -> agent.postFailure("SDK Disabled", 120f)
            -800 -> agent.postFailure("Invalid response or wrong OS", 120f)
            -900 -> agent.postFailure("Invalid URL", 120f)
            // Network
            -1001 -> agent.postFailure("Fetch ad timeout")
            -1009 -> agent.postFailure("No net")
            // Regular
            204 -> agent.postFailure("No Fill", 60f)
            else -> agent.postFailure("UNSPECIFIED_ERROR $code")
        }
    }
}
