package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.android.CASBannerView
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
        val recorder = Recorder()
        val view = CASBannerView(activity, manager)
        val events = recorder.expect("shown AdMob", "banner loaded") {
            view.size = AdSize2.MediumRectangle
            view.loadCallback = recorder
            view.contentCallback = recorder
            activity.setContentView(view)
        }
        assertEquals(listOf("shown AdMob", "banner loaded"), events)
        val adView = view.getChildAt(0) as AdView
        adView.measure(0, 0)
        assertEquals(250, adView.measuredHeight)
    }
}
