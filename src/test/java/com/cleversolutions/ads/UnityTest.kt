/*
 * Checks that a manager whose only network is Unity, with a game id and one placement per ad type,
 * loads and shows both fullscreen ads, a standard banner and a leaderboard.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnityTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialRewardedAndBannerLoadAndShow() {
        // Interstitial and rewarded use separate placements, and each ad type reads its own key.
        val manager = startNetwork(activity, "Unity", """{"GameID":"g-1","inter_PlacementID":"video","reward_PlacementID":"rewardedVideo","banner_PlacementID":"banner"}""")
        assertFullscreenAdsShown(activity, manager, "Unity")
        assertBannerAdShown(activity, manager, "Unity")
        // Unity has no medium rectangle; its banner view takes the size it is built with.
        assertEquals(90, assertBannerAdShown(activity, manager, "Unity", AdSize.Leaderboard).layoutParams.height)
    }
}
