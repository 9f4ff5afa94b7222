/*
 * Checks that a manager whose only network is MoPub, with interstitial, rewarded, banner and
 * medium rectangle ids, loads and shows both fullscreen ads and both banner sizes through the
 * shared helpers.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoPubTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialRewardedAndBannerLoadAndShow() {
        val manager = startNetwork(activity, "MoPub", """{"inter_Id":"i-1","reward_Id":"r-1","banner_Id":"b-1","banner_mrecId":"m-1"}""")
        assertFullscreenAdsShown(activity, manager, "MoPub")
        assertBannerAdShown(activity, manager, "MoPub")
        // Robolectric's default mdpi screen has density 1, so the 250 dp medium rectangle has a
        // layout height of 250 px.
        assertEquals(250, assertBannerAdShown(activity, manager, "MoPub", AdSize.MediumRectangle).layoutParams.height)
    }
}
