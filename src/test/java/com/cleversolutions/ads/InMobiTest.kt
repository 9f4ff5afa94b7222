package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InMobiTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialAndRewardedLoadAndShow() {
        val manager = startNetwork(activity, "InMobi", """{"AccountID":"acc-1","inter_PlacementID":11,"reward_PlacementID":12}""")
        val loads = Recorder()
        val shows = Recorder()
        manager.getLoadCallbacks().add(loads)
        val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") { manager.loadInterstitial() }
        assertTrue(loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))
        val interstitial = shows.expect("closed") { manager.showInterstitial(activity, shows) }
        assertEquals(listOf("shown InMobi", "complete", "closed"), interstitial)
        val rewarded = shows.expect("closed") { manager.showRewarded(activity, shows) }
        assertEquals(listOf("shown InMobi", "complete", "closed"), rewarded)
    }
}
