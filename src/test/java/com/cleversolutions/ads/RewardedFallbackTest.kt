/*
 * Checks that with allowInterstitialInsteadOfRewarded on and an empty rewarded waterfall, a
 * rewarded show is served by the loaded Unity interstitial. The show gives the same shown,
 * complete and closed callbacks as a rewarded ad.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.stubs.SettingsServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedFallbackTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun rewardedFallsBackToInterstitialWhenAllowed() {
        val server = SettingsServer()
        server.put("app", """{"providers":[{"net":"Unity","settings":"{\"GameID\":\"g\",\"inter_PlacementID\":\"i\"}"}],
            "interstitial":[0],"rewarded":[],"userIP":"127.0.0.1"}""")
        val manager = AndroidAds.createBuilder().setAppKey("app").setParameter("settingsUrl", server.url).start(TestProvider(activity))
        // The flag is set right after start, before the test waits for the interstitial to load.
        AndroidAds.settings.allowInterstitialInsteadOfRewarded = true
        // The action is empty because the test never calls a load. It only waits until the manager
        // reports an interstitial loaded.
        Recorder().apply { manager.getLoadCallbacks().add(this) }.expect("loaded Interstitial") {}
        val shows = Recorder()
        // "complete" is expected even though an interstitial fills the rewarded show.
        assertEquals(listOf("shown Unity", "complete", "closed"), shows.expect("closed") { manager.showRewarded(activity, shows) })
        server.stop()
    }
}
