/*
 * Starts a manager against a local settings server. The AdMob slot has empty ad units and the
 * Unity slot is configured, so both waterfalls must pass over AdMob and fill with Unity. The test
 * records analytics events and waits for initialization and both loads. It then checks, in order:
 * an interstitial show, a second interstitial refused by the 60-second impression interval, a
 * rewarded show with its analytics events, and a rewarded show refused once that type is disabled.
 */
package com.cleversolutions.ads

import android.app.Activity
import android.os.Bundle
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.basement.CasAnalytics
import com.cleversolutions.stubs.SettingsServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class FullscreenTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun waterfallSkipsEmptyPlacementThenShowsInOrderAndKeepsTheInterval() {
        val server = SettingsServer()
        server.put(
            "app", """{"providers":[
                {"net":"AdMob","settings":"{\"inter_AdUnit\":\"\",\"reward_AdUnit\":\"\"}"},
                {"net":"Unity","settings":"{\"GameID\":\"g\",\"inter_PlacementID\":\"i\",\"reward_PlacementID\":\"r\"}"}],
                "interstitial":[0,1],"rewarded":[0,1],"userIP":"127.0.0.1"}"""
        )
        val events = ArrayList<String>()
        // Events are added under a lock because the list is later read on the test thread.
        CasAnalytics.handler = CasAnalytics.EventHandler { name, content: Bundle ->
            synchronized(events) { events.add("$name ${content.getString("action")}") }
        }
        val started = CountDownLatch(1)
        val manager = AndroidAds.createBuilder().setAppKey("app").setParameter("settingsUrl", server.url)
            .setInitializationListener(object : OnInitializationListener {
                override fun onInitialized(success: Boolean, error: String?) = started.countDown()
            }).start(TestProvider(activity))
        started.awaitIdling()
        // The rewarded show below is not refused, so the interval check is expected on
        // interstitials only.
        AndroidAds.settings.impressionInterval = 60
        val loads = Recorder()
        manager.getLoadCallbacks().add(loads)
        // The empty block only waits; nothing here asks for a load.
        val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") {}
        assertTrue(loaded.toString(), loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))

        val shows = Recorder()
        assertEquals(listOf("shown Unity", "complete", "closed"), shows.expect("closed") { manager.showInterstitial(activity, shows) })
        // Shown right after the first one closed, so fewer than 60 seconds have passed.
        assertEquals(
            listOf("show failed The interval between impressions Ad has not yet passed."),
            shows.expect("show failed The interval between impressions Ad has not yet passed.") { manager.showInterstitial(activity, shows) }
        )
        assertEquals(listOf("shown Unity", "complete", "closed"), shows.expect("closed") { manager.showRewarded(activity, shows) })
        assertTrue(events.toString(), events.containsAll(listOf("PSV_AdEvent TryShow", "PSV_AdEvent Closed")))
        manager.setTypeEnabled(AdType.Rewarded, false)
        assertEquals(listOf("show failed Manager is disabled!"), shows.expect("show failed Manager is disabled!") { manager.showRewarded(activity, shows) })
        // The server is stopped only when every assertion before it has passed.
        server.stop()
    }
}
