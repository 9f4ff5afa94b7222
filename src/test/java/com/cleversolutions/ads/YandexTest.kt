/*
 * Checks that a manager whose only network is Yandex loads and shows both fullscreen ads and both
 * banner sizes. The settings have no separate medium rectangle id.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YandexTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun interstitialRewardedAndBannerLoadAndShow() {
        val manager = startNetwork(activity, "Yandex", """{"inter_id":"R-M-1","reward_id":"R-M-2","banner_id":"R-M-3"}""")
        assertFullscreenAdsShown(activity, manager, "Yandex")
        assertBannerAdShown(activity, manager, "Yandex")
        val mrec = assertBannerAdShown(activity, manager, "Yandex", AdSize.MediumRectangle)
        // The UNSPECIFIED specs let the view report its own height, which at density 1 must be 250
        // px.
        mrec.measure(0, 0)
        assertEquals(250, mrec.measuredHeight)
    }
}
