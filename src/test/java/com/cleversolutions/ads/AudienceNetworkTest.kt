/*
 * Starts the network under the name "Facebook" with banner, interstitial and rewarded placements.
 * It checks the full-screen formats, then a default banner, then a medium rectangle whose view
 * must be 300x250.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudienceNetworkTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerInterstitialAndRewardedLoadAndShow() {
        val manager = startNetwork(activity, "Facebook",
            """{"appId":"fb-app","banner_PlacementID":"fb-b","inter_PlacementID":"fb-i","reward_PlacementID":"fb-r"}""")
        assertFullscreenAdsShown(activity, manager, "Facebook")
        assertBannerAdShown(activity, manager, "Facebook")
        // The placement's view is laid out at the size the agent chose from the banner view's size.
        val adView = assertBannerAdShown(activity, manager, "Facebook", AdSize.MediumRectangle)
        // Width and height are the view's laid-out size, not its layout params.
        assertEquals("300x250", "${adView.width}x${adView.height}")
    }
}
