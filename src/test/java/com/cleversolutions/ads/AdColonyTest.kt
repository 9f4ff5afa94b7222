package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdColonyTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialAndRewardedLoadAndShow() {
        // No *_rtb zones, so AdColony bids for nothing and stays in the waterfall.
        val manager = startNetwork(activity, "AdColony", """{"appId":"app-1","inter_Id":"i-1","reward_Id":"r-1"}""")
        val loads = Recorder()
        val shows = Recorder()
        manager.getLoadCallbacks().add(loads)
        val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") { manager.loadInterstitial() }
        assertTrue(loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))
        val interstitial = shows.expect("closed") { manager.showInterstitial(activity, shows) }
        assertEquals(listOf("shown AdColony", "complete", "closed"), interstitial)
        val rewarded = shows.expect("closed") { manager.showRewarded(activity, shows) }
        assertEquals(listOf("shown AdColony", "complete", "closed"), rewarded)
    }
}
