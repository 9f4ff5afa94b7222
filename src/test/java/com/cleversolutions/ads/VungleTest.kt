/*
 * Checks that a manager whose only network is Vungle loads and shows both fullscreen ads and a
 * standard banner. It also checks that the "banner_MREC" placement shows a medium rectangle 250
 * high.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VungleTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialRewardedAndBannerLoadAndShow() {
        // No *_rtb placement, so the adapter makes no bidding unit and Vungle stays in the waterfall.
        val manager = startNetwork(activity, "Vungle",
            """{"ApplicationID":"app-1","inter_PlacementID":"i-1","reward_PlacementID":"r-1","banner_PlacementID":"b-1","banner_MREC":"m-1"}""")
        assertFullscreenAdsShown(activity, manager, "Vungle")
        assertBannerAdShown(activity, manager, "Vungle")
        val mrec = assertBannerAdShown(activity, manager, "Vungle", AdSize.MediumRectangle)
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the view's own height, and
        // at density 1 that height is 250.
        mrec.measure(0, 0)
        assertEquals(250, mrec.measuredHeight)
    }
}
