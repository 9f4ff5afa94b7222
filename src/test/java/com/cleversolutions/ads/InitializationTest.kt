/*
 * Covers three ways to start a manager. A builder with the demo key must report success with no
 * error on the main thread and become AndroidAds.manager. initialize from an activity must
 * eventually set a manager. A demo manager with interstitials disabled must fail the load with
 * "Manager is disabled".
 */
package com.cleversolutions.ads

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.android.AndroidAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class InitializationTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun builderStartsTestModeAndCallsBackOnMainThread() {
        val latch = CountDownLatch(1)
        var result: Pair<Boolean, String?>? = null
        var onMain = false
        val manager = AndroidAds.createBuilder()
            .setAppKey("DEMO")
            .setInitializationListener(object : OnInitializationListener {
                override fun onInitialized(success: Boolean, error: String?) {
                    result = success to error
                    // The thread is checked inside the callback, because the assertion later runs
                    // on the test thread.
                    onMain = Looper.myLooper() == Looper.getMainLooper()
                    latch.countDown()
                }
            })
            .start(TestProvider(activity))
        latch.awaitIdling()
        assertEquals(true to null, result)
        assertTrue(onMain)
        // Checks that the returned manager is the one AndroidAds exposes.
        assertEquals(manager, AndroidAds.manager)
    }

    @Test
    fun initializeFromActivityStartsManager() {
        AndroidAds.initialize(activity)
        val latch = CountDownLatch(1)
        // A background thread polls every 10 ms, so the test thread stays free to run awaitIdling
        // on the latch.
        Thread {
            while (AndroidAds.manager == null) Thread.sleep(10)
            latch.countDown()
        }.start()
        latch.awaitIdling()
        assertNotNull(AndroidAds.manager)
    }

    @Test
    fun disabledTypeFailsLoadWithManagerDisabled() {
        val manager = AndroidAds.createBuilder().setAppKey("DEMO").start(TestProvider(activity))
        val latch = CountDownLatch(1)
        var failure: Pair<AdType, String>? = null
        manager.getLoadCallbacks().add(object : AdLoadCallback {
            override fun onAdLoadFailed(type: AdType, error: String) {
                failure = type to error
                latch.countDown()
            }
        })
        // The type is disabled before the load is requested, so the single listener call must
        // carry this error.
        manager.setTypeEnabled(AdType.Interstitial, false)
        manager.loadInterstitial()
        latch.awaitIdling()
        assertEquals(AdType.Interstitial to "Manager is disabled", failure)
    }
}
