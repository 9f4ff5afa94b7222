/*
 * Describes a banner size in dp and turns it into pixels with the display density. The companion
 * holds standard sizes, uppercase aliases to the same instances, and factories that choose a size
 * from the current screen configuration.
 */
package com.cleversolutions.ads

import android.content.Context
import android.content.res.Configuration

/**
 * Banner size in dp. Adaptive sizes take the screen width and a height that fits it.
 */
data class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false) {

    val isFullWidth: Boolean
        get() = isAdaptive

    fun getWidth(context: Context): Int = toPixels(context, width)

    fun getHeight(context: Context): Int = toPixels(context, height)

    /**
     * Adaptive sizes follow the screen width, so they suit one orientation only.
     */
    fun isOrientationSupported(orientation: Int): Boolean =
        !isAdaptive || orientation == orientationOf(width, height)

    override fun toString(): String = "(${width}x$height)"

    companion object {
        @JvmField
        val Banner = AdSize(320, 50)

        @JvmField
        val MediumRectangle = AdSize(300, 250)

        @JvmField
        val Leaderboard = AdSize(728, 90)

        @JvmField
        val UNDEFINED = AdSize(0, 0)

        @JvmField
        val BANNER = Banner

        @JvmField
        val MEDIUM_RECTANGLE = MediumRectangle

        @JvmField
        val LEADERBOARD = Leaderboard

        @JvmField
        val DEFAULT = Banner

        /**
         * DEFAULT is Banner, so this returns the 320 by 50 size.
         */
        @JvmStatic
        fun default(): AdSize = DEFAULT

        /**
         * Leaderboard on screens at least 728 dp wide, otherwise Banner.
         */
        @JvmStatic
        fun smart(context: Context): AdSize =
            if (context.resources.configuration.screenWidthDp >= 728) Leaderboard else Banner

        @JvmStatic
        fun adaptive(context: Context): AdSize {
            val config = context.resources.configuration
            val width = config.screenWidthDp
            // Examples: an 800 dp wide screen gets 90; 360 by 380 dp gets 32; 360 by 640 dp gets
            // 50.
            val height = when {
                width >= 728 -> 90
                config.screenHeightDp <= 400 -> 32
                else -> 50
            }
            return AdSize(width, height, true)
        }

        /**
         * Only the width decides: an adaptive 360 dp size supports portrait alone, a 480 dp one
         * landscape alone.
         */
        private fun orientationOf(width: Int, height: Int) =
            if (width > 400) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT

        /**
         * Rounds half up: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138 px.
         */
        private fun toPixels(context: Context, dp: Int): Int =
            (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
