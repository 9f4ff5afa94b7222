/*
 * Drives the example activity by advancing the main looper in 10 ms steps until the activity
 * finishes, giving up after 60 seconds of wall time.
 */
package com.cleversolutions.ads

import android.os.Looper
import com.cleversolutions.example.ExampleActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the example app until it finishes after its rewarded ad (README: the example command). */
@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {
    @Test
    fun exampleRunsToTheEnd() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 60_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short sleep lets work on other threads progress between looper steps.
            Thread.sleep(5)
        }
        // Fails if the minute passed without the activity finishing.
        assertTrue(activity.isFinishing)
    }
}
