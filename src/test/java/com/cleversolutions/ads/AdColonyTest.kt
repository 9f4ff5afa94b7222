package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdColonyTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerInterstitialAndRewardedLoadAndShow() {
        // No *_rtb zones, so AdColony bids for nothing and stays in the waterfall.
        val manager = startNetwork(activity, "AdColony",
            """{"appId":"app-1","banner_Id":"b-1","inter_Id":"i-1","reward_Id":"r-1"}""")
        // Fullscreen ads first, then a banner at the default size, then at MREC.
        assertFullscreenAdsShown(activity, manager, "AdColony")
        assertBannerAdShown(activity, manager, "AdColony")
        // The returned view is the one the network placed in the banner view.
        val adView = assertBannerAdShown(activity, manager, "AdColony", AdSize.MediumRectangle)
        // The zone's view is laid out at the size the agent chose from the banner view's size.
        assertEquals("300x250", "${adView.width}x${adView.height}")
    }
}
