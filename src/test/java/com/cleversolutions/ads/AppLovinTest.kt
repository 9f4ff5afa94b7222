package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLovinTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun loadAndShow(net: String, settings: String) {
        val manager = startNetwork(activity, net, settings)
        val loads = Recorder()
        val shows = Recorder()
        manager.getLoadCallbacks().add(loads)
        val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") { manager.loadInterstitial() }
        assertTrue(loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))
        val interstitial = shows.expect("closed") { manager.showInterstitial(activity, shows) }
        assertEquals(listOf("shown $net", "complete", "closed"), interstitial)
        val rewarded = shows.expect("closed") { manager.showRewarded(activity, shows) }
        assertEquals(listOf("shown $net", "complete", "closed"), rewarded)
    }

    /** Zone agents of the AppLovin SDK, reached through the waterfall (no "_rtb" units). */
    @Test
    fun zoneInterstitialAndRewardedLoadAndShow() =
        loadAndShow("AppLovin", """{"SDK_KEY":"key","inter_zoneID":"z-i","reward_zoneID":"z-r"}""")

    /** MAX units are bid agents: loaded and priced in the bidding round, then shown. */
    @Test
    fun maxBiddingInterstitialAndRewardedLoadAndShow() =
        loadAndShow("MAX", """{"SDK_KEY":"key","inter_rtb":"u-i","reward_rtb":"u-r"}""")
}
