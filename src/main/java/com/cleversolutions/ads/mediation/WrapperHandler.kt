/*
 * Single callback that receives an AdNetworkBase; MediationAgent's version throws
 * NotImplementedError.
 */
package com.cleversolutions.ads.mediation

interface WrapperHandler {

    fun handleWrapper(wrapper: AdNetworkBase)
}
