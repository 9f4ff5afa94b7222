/*
 * Receives an ad's status each time it changes.
 */
package com.cleversolutions.ads

interface AdEventListener {
    fun onStatusChanged(status: AdStatus)
}
