package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Zone agents of the AppLovin SDK, reached through the waterfall (no "_rtb" units). */
    @Test
    fun zoneBannerInterstitialAndRewardedLoadAndShow() {
        val manager = startNetwork(activity, "AppLovin",
            """{"SDK_KEY":"key","banner_zoneID":"z-b","inter_zoneID":"z-i","reward_zoneID":"z-r"}""")
        assertFullscreenAdsShown(activity, manager, "AppLovin")
        // Checks the default banner size before the leaderboard.
        assertBannerAdShown(activity, manager, "AppLovin")
        // The zone agent serves no MREC, so a leaderboard view is the other size it takes. The
        // Robolectric screen is 320 dp wide, so the placed view's layout params are compared.
        val adView = assertBannerAdShown(activity, manager, "AppLovin", AdSize.Leaderboard)
        assertEquals("728x90", "${adView.layoutParams.width}x${adView.layoutParams.height}")
    }

    /** MAX units are bid agents: loaded and priced in the bidding round, then shown. */
    @Test
    fun maxBiddingBannerInterstitialAndRewardedLoadAndShow() {
        // Keys ending in "_rtb" make these units take part in the bidding round.
        val manager = startNetwork(activity, "MAX",
            """{"SDK_KEY":"key","banner_rtb":"u-b","inter_rtb":"u-i","reward_rtb":"u-r"}""")
        assertFullscreenAdsShown(activity, manager, "MAX")
        // The banner too is reached only through bidding.
        assertBannerAdShown(activity, manager, "MAX")
    }
}
