/*
 * Runs a fixed demo sequence on one ad manager: building the manager starts the SDK, and the
 * initialization listener loads an interstitial. The step field is shared by the load listener and
 * the show callbacks. It moves the flow from showing that interstitial to loading or showing a
 * rewarded ad, and the rewarded close finishes the activity. A banner view bound to the same
 * manager stays in the layout, and its callbacks only print.
 */
package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.ContextProvider

/**
 * The host app's part: starts the SDK in test mode, shows a banner, then an interstitial and a
 * rewarded ad, printing every callback, and finishes after the rewarded ad closes.
 */
class ExampleActivity : Activity() {
    private lateinit var manager: AdManager
    /** 0 waits for an interstitial, 1 shows it, 2 waits for a rewarded ad, 3 shows it. */
    private var step = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = this
        manager = AndroidAds.createBuilder()
            .setAppKey("DEMO")
            .setInitializationListener(object : OnInitializationListener {
                override fun onInitialized(success: Boolean, error: String?) {
                    println("Initialized: $success ${error.orEmpty()}")
                    // Loading follows the initialization report whether it succeeded or not.
                    manager.loadInterstitial()
                }
            })
            .start(object : ContextProvider {
                override val contextOrNull get() = host
                override val activityOrNull get() = host
            })
        manager.setLastPageAd(LastPageAdContent("Example app", "Try our app", "https://example.org", "", ""))
        manager.getLoadCallbacks().add(object : AdLoadCallback {
            override fun onAdLoaded(type: AdType) {
                println("$type loaded")
                // Showing sets step to 1, so a later interstitial load only prints instead of
                // starting a second show.
                if (step == 0 && type == AdType.Interstitial) showInterstitial()
                // Rewarded loads show only at step 2, after the interstitial has closed.
                if (step == 2 && type == AdType.Rewarded) showRewarded()
            }

            override fun onAdLoadFailed(type: AdType, error: String) = println("$type load failed: $error")
        })
        val banner = CASBannerView(this, manager)
        banner.loadCallback = object : AdLoadCallback {
            override fun onLoaded() = println("Banner loaded")
            override fun onFailed(error: AdError) = println("Banner failed: $error")
        }
        // The empty action makes a banner close do nothing beyond printing.
        banner.contentCallback = Printer(AdType.Banner) {}
        setContentView(LinearLayout(this).apply { addView(banner) })
    }

    private fun showInterstitial() {
        step = 1
        manager.showInterstitial(this, Printer(AdType.Interstitial) {
            step = 2
            // A rewarded ad already loaded shows at once; otherwise the load listener shows it
            // when its load arrives at step 2.
            if (manager.isReady(AdType.Rewarded)) showRewarded() else manager.loadRewarded()
        })
    }

    private fun showRewarded() {
        step = 3
        manager.showRewarded(this, Printer(AdType.Rewarded) { finish() })
    }

    /** Prints one show's callbacks; runs next after the ad closes. */
    private class Printer(private val type: AdType, private val next: () -> Unit) : AdCallback {
        private var closed = false
        override fun onShown(ad: AdStatus) = println("$type shown by ${ad.netName}")
        override fun onShowFailed(message: String) = println("$type show failed: $message")
        override fun onClicked() = println("$type clicked")
        override fun onComplete() = println("$type completed")
        override fun onClosed() {
            println("$type closed")
            // The flag keeps a repeated onClosed from running next twice, which would load or show
            // the rewarded ad again or call finish again.
            if (!closed) next()
            closed = true
        }
    }
}
