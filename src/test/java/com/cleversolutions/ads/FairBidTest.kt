package com.cleversolutions.ads

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** FairBid has no waterfall agents: its ads are reached through the bidding round only. */
@RunWith(RobolectricTestRunner::class)
class FairBidTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerInterstitialAndRewardedBidLoadAndShow() {
        // Ids here are JSON numbers, not strings.
        val manager = startNetwork(activity, "FairBid", """{"appId":120554,"banner_Id":349779,"inter_Id":349780,"reward_Id":349783}""")
        assertFullscreenAdsShown(activity, manager, "FairBid")
        assertBannerAdShown(activity, manager, "FairBid")
    }
}
