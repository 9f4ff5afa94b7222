/*
 * Checks that settings the SettingsServer stub serves for an app key are applied when a manager
 * starts: the provider order, eCPMs, refresh interval and app categories. A second start with the
 * server stopped must rebuild the same waterfall, so the settings from the first start are kept. A
 * key the server does not know still reports a successful start, with an empty interstitial
 * waterfall.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.AdManagerImpl
import com.cleversolutions.stubs.SettingsServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class RemoteSettingsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val server = SettingsServer()

    /**
     * Builds a manager pointed at the stub server and runs the main looper until the
     * initialization listener fires. It returns the manager with the listener's (success, error)
     * pair. result!! cannot fail, because awaitIdling fails the test on a timeout first.
     */
    private fun start(appKey: String): Pair<AdManager, Pair<Boolean, String?>> {
        val latch = CountDownLatch(1)
        var result: Pair<Boolean, String?>? = null
        val manager = AndroidAds.createBuilder()
            .setAppKey(appKey)
            .setParameter("settingsUrl", server.url)
            .setInitializationListener(object : OnInitializationListener {
                override fun onInitialized(success: Boolean, error: String?) {
                    result = success to error
                    latch.countDown()
                }
            })
            .start(TestProvider(activity))
        latch.awaitIdling()
        return manager to result!!
    }

    /**
     * Network names of the interstitial waterfall, in order.
     */
    private fun waterfall(manager: AdManager) =
        (manager as AdManagerImpl).getAdEntry(AdType.Interstitial)!!.waterfall.netData.map { it.identifier }

    @Test
    fun servedSettingsApplyAndAreKeptForTheNextStart() {
        server.put(
            "app-1", """{"providers":[
                {"net":"AdMob","settings":"{\"inter_AdUnit\":\"i-1\"}"},
                {"net":"Unity","settings":"{\"GameID\":\"g-1\",\"inter_PlacementID\":\"u-1\"}"}],
                "interstitial":[1,0],"iEcpm":[1.5,2.5],"banner_refresh":20,"userIP":"127.0.0.1",
                "appCategories":"IAB9"}"""
        )
        val (manager, result) = start("app-1")
        assertEquals(true to null, result)
        // The served "banner_refresh" of 20 becomes the global refresh interval.
        assertEquals(20, AndroidAds.settings.refreshInterval)
        // One category, with no comma, still makes the bid requests' category list.
        assertEquals("\"cat\":[\"IAB9\"],", DeviceInfo.appCategories)
        // The "interstitial" array [1,0] puts provider 1, Unity, ahead of provider 0, AdMob.
        assertEquals(listOf("Unity", "AdMob"), waterfall(manager))
        val loads = Recorder()
        manager.getLoadCallbacks().add(loads)
        loads.expect("loaded Interstitial") { manager.loadInterstitial() }
        val ready = (manager as AdManagerImpl).getAdEntry(AdType.Interstitial)!!.getBestAd(false)!!
        // The best ready ad carries 2.5, the larger of the two served interstitial eCPMs.
        assertEquals(2.5, ready.bidValue, 0.001)

        // The second start runs with the server stopped, so a matching waterfall can only come
        // from the settings kept by the first start.
        server.stop()
        val (kept, keptResult) = start("app-1")
        assertEquals(true to null, keptResult)
        assertEquals(listOf("Unity", "AdMob"), waterfall(kept))
    }

    @Test
    fun unknownAppKeyStartsWithNoNetworksAfterTheTimeout() {
        // The server has no settings for this key, yet the start reports success with no error.
        val (manager, result) = start("unknown")
        assertEquals(true to null, result)
        assertEquals(emptyList<String>(), waterfall(manager))
        server.stop()
    }
}
