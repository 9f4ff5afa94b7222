package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cleversolutions.ads.mediation.ContextProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Waits for the latch while the main looper runs, as the SDK posts its callbacks there. */
fun CountDownLatch.awaitIdling(seconds: Long = 20) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (count > 0 && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        await(10, TimeUnit.MILLISECONDS)
    }
    assertTrue("timed out waiting for a callback", count == 0L)
}

class TestProvider(private val host: Activity) : ContextProvider {
    override val contextOrNull: Context get() = host
    override val activityOrNull: Activity get() = host
}
