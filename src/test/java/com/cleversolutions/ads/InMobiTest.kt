/*
 * Starts InMobi with an account id and placements for all three formats. It checks the full-screen
 * ads and a default banner, then a medium rectangle whose view must be laid out at 300x250.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InMobiTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerInterstitialAndRewardedLoadAndShow() {
        // The placement ids are JSON numbers here, not strings.
        val manager = startNetwork(activity, "InMobi", """{"AccountID":"acc-1","banner_PlacementID":10,"inter_PlacementID":11,"reward_PlacementID":12}""")
        assertFullscreenAdsShown(activity, manager, "InMobi")
        assertBannerAdShown(activity, manager, "InMobi")
        // The placement's view is laid out at the size the agent chose from the banner view's size.
        val adView = assertBannerAdShown(activity, manager, "InMobi", AdSize.MediumRectangle)
        assertEquals("300x250", "${adView.width}x${adView.height}")
    }
}
