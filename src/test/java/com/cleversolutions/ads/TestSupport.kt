package com.cleversolutions.ads

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.cleversolutions.ads.mediation.ContextProvider
import android.view.View
import com.cleversolutions.ads.android.CASBannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Waits for the latch while the main looper runs, as the SDK posts its callbacks there. The
 * looper clock moves 10 ms each round so the SDK's delayed tasks come due.
 */
fun CountDownLatch.awaitIdling(seconds: Long = 60) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (count > 0 && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // A short real-time wait lets callbacks from SDK worker threads land between looper
        // rounds.
        await(5, TimeUnit.MILLISECONDS)
    }
    assertTrue("timed out waiting for a callback", count == 0L)
}

/**
 * Hands out the same activity as both context and activity, so adapters that need an Activity get
 * one.
 */
class TestProvider(private val host: Activity) : ContextProvider {
    override val contextOrNull: Context get() = host
    override val activityOrNull: Activity get() = host
}

/**
 * Starts a manager, out of test mode, whose only provider is [net] with the given settings JSON in
 * the banner, interstitial and rewarded waterfalls, as settings applied before would be kept.
 */
fun startNetwork(activity: Activity, net: String, settings: String) = startProviders(activity, listOf(net to settings))

/**
 * Starts a manager, out of test mode, for the ad types [types]: [providers] (network to settings
 * JSON) make each waterfall in that order, with the interstitial eCPMs [ecpm]; [parameters] are the
 * builder's.
 */
fun startProviders(
    activity: Activity,
    providers: List<Pair<String, String>>,
    ecpm: FloatArray = FloatArray(0),
    parameters: Map<String, String> = emptyMap(),
    types: Int = 7
): AdManager {
    com.cleversolutions.internal.ContextServiceHolder.setProvider(TestProvider(activity))
    com.cleversolutions.internal.mediation.MediationManager.testMode = false
    // Replaces, and does not merge, any builder parameters left by an earlier test.
    com.cleversolutions.internal.mediation.MediationManager.settings = parameters
    val data = com.cleversolutions.internal.AdsSettingsData().apply {
        actual = true
        this.providers = providers.map { com.cleversolutions.internal.mediation.MediationInfoData(it.first, "", it.second) }
        // Indexes 0 to n-1, so every waterfall takes the providers in list order; for two
        // providers this is [0, 1].
        interstitial = IntArray(providers.size) { it }
        rewarded = interstitial
        banner = interstitial
        iEcpm = ecpm
        userIP = "127.0.0.1"
    }
    // The default, 7, starts banner, interstitial and rewarded; passing a single flag such as
    // AdType.Interstitial.flag limits the types.
    return com.cleversolutions.internal.mediation.AdManagerImpl("test", data, types, null)
}

/** Loads an interstitial through the manager and shows it; returns the show's callbacks. */
fun loadAndShowInterstitial(activity: Activity, manager: AdManager): List<String> {
    val loads = Recorder()
    val shows = Recorder()
    manager.getLoadCallbacks().add(loads)
    // expect returns without failing on a timeout, so this assert catches a load that never came.
    assertTrue(loads.expect("loaded Interstitial") { manager.loadInterstitial() }.contains("loaded Interstitial"))
    return shows.expect("closed") { manager.showInterstitial(activity, shows) }
}

/** Records what the load callbacks and one show's callbacks report. */
class Recorder : AdLoadCallback, AdCallback {
    /**
     * Synchronized because SDK callbacks may arrive off the main thread; readers still lock it to
     * take a copy.
     */
    val events: MutableList<String> = java.util.Collections.synchronizedList(ArrayList<String>())

    override fun onAdLoaded(type: AdType) = add("loaded $type")
    override fun onAdLoadFailed(type: AdType, error: String) = add("failed $type $error")
    override fun onShown(ad: AdStatus) = add("shown ${ad.netName}")
    override fun onShowFailed(message: String) = add("show failed $message")
    override fun onClicked() = add("clicked")
    override fun onComplete() = add("complete")
    override fun onClosed() = add("closed")
    override fun onLoaded() = add("banner loaded")
    override fun onFailed(error: AdError) = add("banner failed ${error.code} ${error.message}")

    private fun add(event: String) {
        events.add(event)
    }

    /**
     * Runs [action] and waits until the events it causes hold [wanted] in that order; returns
     * those events.
     */
    fun expect(vararg wanted: String, action: () -> Unit): List<String> {
        // Only events after this index count, so one recorder can serve several actions in turn.
        val before = events.size
        action()
        val done = CountDownLatch(1)
        val end = System.currentTimeMillis() + 60_000
        var seen = emptyList<String>()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            seen = synchronized(events) { events.subList(before, events.size).toList() }
            // One shared iterator makes the wanted events match in order: wanted a, b fails on
            // events b, a.
            val rest = seen.iterator()
            if (wanted.all { w -> rest.asSequence().any { it == w } }) break
            done.await(5, TimeUnit.MILLISECONDS)
        }
        // On timeout, the events so far are returned without failing; callers assert on them.
        return seen
    }
}

/**
 * Loads an interstitial and a rewarded ad through the manager, shows each and checks that [net]
 * showed it with the callbacks in order.
 */
fun assertFullscreenAdsShown(activity: Activity, manager: AdManager, net: String) {
    val loads = Recorder()
    val shows = Recorder()
    manager.getLoadCallbacks().add(loads)
    val loaded = loads.expect("loaded Interstitial", "loaded Rewarded") { manager.loadInterstitial() }
    // Only loadInterstitial is called, so the rewarded ad must load on its own within the same
    // wait.
    assertTrue(loaded.toString(), loaded.containsAll(listOf("loaded Interstitial", "loaded Rewarded")))
    assertEquals(listOf("shown $net", "complete", "closed"), shows.expect("closed") { manager.showInterstitial(activity, shows) })
    assertEquals(listOf("shown $net", "complete", "closed"), shows.expect("closed") { manager.showRewarded(activity, shows) })
}

/**
 * Puts a banner view of [size] on screen and checks that [net]'s ad is shown in it; returns the
 * network's view placed inside.
 */
fun assertBannerAdShown(activity: Activity, manager: AdManager, net: String, size: AdSize = AdSize.Banner): View {
    val recorder = Recorder()
    val view = CASBannerView(activity, manager)
    val events = recorder.expect("shown $net", "banner loaded") {
        view.size = size
        view.loadCallback = recorder
        view.contentCallback = recorder
        activity.setContentView(view)
    }
    // The order is checked exactly: shown must come before banner loaded.
    assertEquals(listOf("shown $net", "banner loaded"), events)
    return view.getChildAt(0)
}
