package com.cleversolutions.ads

/**
 * Ad formats; flag is the bit of the format in the enabled types mask.
 */
enum class AdType(val flag: Int) {
    Banner(1), Interstitial(2), Rewarded(4), None(0);

    /**
     * Returns the mask bit; None is 0 and sets no bit.
     */
    fun toCode(): Int = flag
}
