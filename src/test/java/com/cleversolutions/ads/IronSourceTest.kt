/*
 * Starts IronSource with an app id and interstitial and rewarded ids only, and checks both
 * full-screen formats; banners are not checked.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialAndRewardedLoadAndShow() {
        val manager = startNetwork(activity, "IronSource", """{"appId":"is-app","inter_Id":"i-1","reward_Id":"r-1"}""")
        assertFullscreenAdsShown(activity, manager, "IronSource")
    }
}
