package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.stubs.BidServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Vungle bids over HTTP against AdMob in the waterfall at eCPM 1.0. */
@RunWith(RobolectricTestRunner::class)
class BiddingTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun httpBidAboveWaterfallWinsAndIsShown() = BidServer().use { server ->
        server.setPrice("vungle", 2.0)
        // Vungle bids 2.0, above AdMob's waterfall eCPM of 1.0.
        val manager = startProviders(activity,
            listOf("Vungle" to """{"ApplicationID":"app-1","inter_rtb":"i-rtb"}""",
                "AdMob" to """{"inter_AdUnit":"i-1"}"""),
            floatArrayOf(0f, 1f), mapOf("V_bidUrl" to "${server.url}/vungle/"), AdType.Interstitial.flag)
        // The winning bid is shown instead of the waterfall ad.
        assertEquals(listOf("shown Vungle", "complete", "closed"), loadAndShowInterstitial(activity, manager))
        // No bid lies between, so the clearing price is the waterfall's next lower eCPM: AdMob's 1.0.
        assertEquals("/vungle/win?price=1", server.nextNotice())
    }
}
