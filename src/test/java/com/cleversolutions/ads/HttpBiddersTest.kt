package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.stubs.BidServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** AdColony and myTarget bid over HTTP in one round; the higher bid is shown. */
@RunWith(RobolectricTestRunner::class)
class HttpBiddersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun higherHttpBidWinsAndBothBiddersAreNoticed() = BidServer().use { server ->
        server.setPrice("adcolony", 1.5)
        server.setPrice("mytarget", 2.0)
        // Only interstitials start, and each adapter's bid URL points at the local server, so the
        // prices set above decide the round.
        val manager = startProviders(activity,
            listOf("AdColony" to """{"appId":"app-1","inter_rtb":"z-1"}""", "myTarget" to """{"inter_rtb":10138}"""),
            floatArrayOf(0f, 0f),
            mapOf("AC_bidUrl" to "${server.url}/adcolony/", "MT_bidUrl" to "${server.url}/mytarget/"),
            AdType.Interstitial.flag)
        assertEquals(listOf("shown myTarget", "complete", "closed"), loadAndShowInterstitial(activity, manager))
        // The winner's notice comes from its own answer at the loser's price; the loser lost to a
        // higher bid (102) at the winner's price.
        assertEquals(setOf("/mytarget/win?price=1.5", "/adcolony/loss?price=2&reason=102"),
            setOf(server.nextNotice(), server.nextNotice()))
        // Cleartext traffic is permitted here, so AdColony asks for no secure creatives.
        assertEquals(0, server.lastRequest("adcolony")!!.getJSONArray("imp").getJSONObject(0).getInt("secure"))
    }
}
