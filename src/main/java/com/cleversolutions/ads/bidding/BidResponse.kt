package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * One bid of an OpenRTB response: obj is the bid object, price its "price" unless given.
 */
class BidResponse(
    val obj: JSONObject,
    val seat: String,
    val bidId: String,
    val currency: String,
    val price: Double = obj.optDouble("price", 0.0),
    val adm: String = obj.optString("adm")
) {
    /**
     * Always obj, never null despite the nullable type.
     */
    val json: JSONObject?
        get() = obj

    /**
     * A missing price reads as 0.0, so such a bid counts as invalid.
     */
    val isValid: Boolean
        get() = price > 0.0
}
