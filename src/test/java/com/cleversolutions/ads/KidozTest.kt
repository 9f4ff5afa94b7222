/*
 * Starts Kidoz with only an app id and a token, with no per-format ids. It still expects
 * interstitial, rewarded and a default banner to load and show through the helpers.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KidozTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialRewardedAndBannerLoadAndShow() {
        val manager = startNetwork(activity, "Kidoz", """{"AppID":"123","Token":"kidoz-token"}""")
        assertFullscreenAdsShown(activity, manager, "Kidoz")
        assertBannerAdShown(activity, manager, "Kidoz")
    }
}
