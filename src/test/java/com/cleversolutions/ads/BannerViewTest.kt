package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.android.CASBannerView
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
        val adView = assertBannerAdShown(activity, manager, "AdMob", AdSize.MediumRectangle) as AdView
        // A spec of 0 is UNSPECIFIED, so the view reports its own size: 250 is the MREC height.
        adView.measure(0, 0)
        assertEquals(250, adView.measuredHeight)

        // The network's view sits directly inside the banner view.
        val view = adView.parent as CASBannerView
        // Under 30 seconds the SDK refreshes AdMob banners itself (AdMob's own refresh otherwise).
        AndroidAds.settings.refreshInterval = 10
        // Callbacks are set after the first ad is shown, so only later events are recorded.
        val recorder = Recorder()
        view.loadCallback = recorder
        view.contentCallback = recorder
        // A size change closes the shown ad with code 101 and loads one of the new size.
        assertEquals(
            listOf("closed", "banner failed 101 Size changed", "shown AdMob", "banner loaded"),
            recorder.expect("banner failed 101 Size changed", "shown AdMob", "banner loaded") { view.size = AdSize.Banner }
        )
        // While shown, the ad is loaded again once the refresh interval has passed.
        assertEquals(listOf("shown AdMob", "banner loaded"), recorder.expect("shown AdMob", "banner loaded") {})
    }
}
