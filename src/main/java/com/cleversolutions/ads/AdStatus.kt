package com.cleversolutions.ads

/**
 * What an app learns of the ad being shown.
 */
interface AdStatus {
    val netName: String
    val bidValue: Double
    /**
     * BidItem always reports 0 here.
     */
    val default: Int
}
