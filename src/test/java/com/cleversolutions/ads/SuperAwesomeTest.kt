/*
 * Checks that a manager whose only network is SuperAwesome, with numeric placement ids, loads and
 * shows both fullscreen ads, a standard banner and a medium rectangle.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SuperAwesomeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerInterstitialAndRewardedLoadAndShow() {
        val manager = startNetwork(activity, "SuperAwesome",
            """{"banner_Id":30471,"banner_mpu":30472,"inter_Id":30473,"reward_Id":30479}""")
        assertFullscreenAdsShown(activity, manager, "SuperAwesome")
        assertBannerAdShown(activity, manager, "SuperAwesome")
        // A medium rectangle view takes the "banner_mpu" placement, laid out at its size.
        val adView = assertBannerAdShown(activity, manager, "SuperAwesome", AdSize.MediumRectangle)
        // The width and height are in px. At Robolectric's default density of 1 they equal the
        // 300x250 dp size.
        assertEquals("300x250", "${adView.width}x${adView.height}")
    }
}
