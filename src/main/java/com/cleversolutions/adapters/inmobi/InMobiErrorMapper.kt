/*
 * Turns an InMobi request status into a failure or a load result on the agent.
 */
package com.cleversolutions.adapters.inmobi

import com.cleversolutions.ads.mediation.MediationAgent
import com.inmobi.ads.InMobiAdRequestStatus

object InMobiErrorMapper {

    fun reportRequestStatus(agent: MediationAgent, adRequestStatus: InMobiAdRequestStatus?) {
        when (adRequestStatus?.statusCode) {
            InMobiAdRequestStatus.StatusCode.NO_FILL -> agent.postFailure("No Fill")
            // A repetitive load is reported as loaded rather than as a failure.
            InMobiAdRequestStatus.StatusCode.REPETITIVE_LOAD -> agent.postLoaded()
            InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT ->
                agent.postFailure("Poor internet connection", 10f)
            InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST ->
                agent.postFailure("The Ad Request cannot be done so frequently", 5f)
            InMobiAdRequestStatus.StatusCode.GDPR_COMPLIANCE_ENFORCED ->
                agent.postFailure("Is not GDPR compliant", 5f)
            else -> agent.postFailure(adRequestStatus?.message)
        }
    }
}
