package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialAndRewardedLoadAndShow() {
        val manager = startNetwork(activity, "Yandex", """{"inter_id":"R-M-1","reward_id":"R-M-2"}""")
        val loads = Recorder()
        val shows = Recorder()
        manager.getLoadCallbacks().add(loads)
        val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") { manager.loadInterstitial() }
        assertTrue(loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))
        val interstitial = shows.expect("closed") { manager.showInterstitial(activity, shows) }
        assertEquals(listOf("shown Yandex", "complete", "closed"), interstitial)
        val rewarded = shows.expect("closed") { manager.showRewarded(activity, shows) }
        assertEquals(listOf("shown Yandex", "complete", "closed"), rewarded)
    }
}
