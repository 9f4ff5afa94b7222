/*
 * Receives a JSON answer on success, or a BidError otherwise.
 */
package com.cleversolutions.ads.bidding

import org.json.JSONObject

interface BidCallback {
    fun onSuccess(response: JSONObject)
    fun onError(error: BidError)
}
