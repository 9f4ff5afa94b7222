/*
 * Checks the losing side of a bid. Only interstitials are enabled, and Vungle's bid URL points at
 * a local bid server. The ad shown must be AdMob's, and the server must then receive Vungle's loss
 * notice.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.stubs.BidServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Vungle bids over HTTP below AdMob's waterfall eCPM of 1.0. */
@RunWith(RobolectricTestRunner::class)
class BiddingLossTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun httpBidBelowWaterfallLosesAndWaterfallIsShown() = BidServer().use { server ->
        server.setPrice("vungle", 0.5)
        // The float array gives each provider's eCPM in list order: 0 for the bidder and 1 for
        // AdMob.
        val manager = startProviders(activity,
            listOf("Vungle" to """{"ApplicationID":"app-1","inter_rtb":"i-rtb"}""",
                "AdMob" to """{"inter_AdUnit":"i-1"}"""),
            floatArrayOf(0f, 1f), mapOf("V_bidUrl" to "${server.url}/vungle/"), AdType.Interstitial.flag)
        assertEquals(listOf("shown AdMob", "complete", "closed"), loadAndShowInterstitial(activity, manager))
        // Loss code 103: lost to the waterfall, whose price 1.0 is the clearing price.
        assertEquals("/vungle/loss?price=1&reason=103", server.nextNotice())
    }
}
