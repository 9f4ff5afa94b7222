/*
 * Enumerates the anchor positions an ad can take on screen.
 */
package com.cleversolutions.ads

enum class AdPosition {
    Center, Undefined, TopCenter, BottomCenter, TopLeft, TopRight, BottomRight, BottomLeft
}
