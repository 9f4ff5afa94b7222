package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** FairBid has no waterfall agents: its ads are reached through the bidding round only. */
@RunWith(RobolectricTestRunner::class)
class FairBidTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialAndRewardedBidLoadAndShow() {
        val manager = startNetwork(activity, "FairBid", """{"appId":120554,"inter_Id":349780,"reward_Id":349783}""")
        val loads = Recorder()
        val shows = Recorder()
        manager.getLoadCallbacks().add(loads)
        val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") { manager.loadInterstitial() }
        assertTrue(loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))
        val interstitial = shows.expect("closed") { manager.showInterstitial(activity, shows) }
        assertEquals(listOf("shown FairBid", "complete", "closed"), interstitial)
        val rewarded = shows.expect("closed") { manager.showRewarded(activity, shows) }
        assertEquals(listOf("shown FairBid", "complete", "closed"), rewarded)
    }
}
