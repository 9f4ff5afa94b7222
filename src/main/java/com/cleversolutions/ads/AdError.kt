package com.cleversolutions.ads

/**
 * Codes: 1 not initialized or disabled, 3 no fill or load error, 101 size changed.
 */
class AdError(val code: Int, val message: String) {
    /**
     * AdError(3, "No fill") prints as "3: No fill".
     */
    override fun toString(): String = "$code: $message"
}
