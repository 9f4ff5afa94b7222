package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.stubs.BidServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MAX prices its bid through its SDK (1.0), against Vungle over HTTP and AdMob in the waterfall. */
@RunWith(RobolectricTestRunner::class)
class BiddingSdkPriceTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun sdkPricedBidAboveOthersWinsAndIsShown() = BidServer().use { server ->
        server.setPrice("vungle", 0.5)
        // Vungle bids 0.5 over HTTP, MAX 1.0 through its SDK, and AdMob sits in the waterfall at
        // 0.8.
        val manager = startProviders(activity,
            listOf("Vungle" to """{"ApplicationID":"app-1","inter_rtb":"i-rtb"}""",
                "MAX" to """{"SDK_KEY":"key","inter_rtb":"u-i"}""",
                "AdMob" to """{"inter_AdUnit":"i-1"}"""),
            floatArrayOf(0f, 0f, 0.8f), mapOf("V_bidUrl" to "${server.url}/vungle/"), AdType.Interstitial.flag)
        // MAX's 1.0 is above both 0.5 and 0.8, so MAX is shown.
        assertEquals(listOf("shown MAX", "complete", "closed"), loadAndShowInterstitial(activity, manager))
        // Loss code 102: lost to another bid, whose price 1.0 is the clearing price.
        assertEquals("/vungle/loss?price=1&reason=102", server.nextNotice())
    }
}
