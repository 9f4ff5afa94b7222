package com.cleversolutions.ads

import android.app.Activity
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerViewShowsNetworkAdOfItsSize() {
        val manager = startNetwork(activity, "AdMob", """{"banner_AdUnit":"b-1"}""")
        val adView = assertBannerJob(activity, manager, "AdMob", AdSize2.MediumRectangle) as AdView
        adView.measure(0, 0)
        assertEquals(250, adView.measuredHeight)
    }
}
