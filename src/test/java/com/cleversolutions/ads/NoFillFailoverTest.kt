/*
 * Checks that when the first network in a rewarded waterfall answers with no fill, the manager
 * goes on to the next network. The rewarded load still reports success, and the show comes from
 * Unity.
 */
package com.cleversolutions.ads

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoFillFailoverTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun networkNoFillFailsOverToTheNextInTheWaterfall() {
        // SuperAwesome without a rewarded placement asks its SDK for id 0, which answers no fill.
        val manager = startProviders(activity, listOf(
            "SuperAwesome" to "{}",
            "Unity" to """{"GameID":"g","reward_PlacementID":"r"}"""))
        val loads = Recorder()
        manager.getLoadCallbacks().add(loads)
        // The wait ends at the first "loaded Rewarded" after the call, whichever network supplied
        // it.
        loads.expect("loaded Rewarded") { manager.loadRewarded() }
        val shows = Recorder()
        // "shown Unity" proves that SuperAwesome's empty slot was passed over, not shown.
        assertEquals(listOf("shown Unity", "complete", "closed"), shows.expect("closed") { manager.showRewarded(activity, shows) })
    }
}
