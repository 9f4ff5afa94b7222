/*
 * Coordinates loading and showing of one ad type by combining a bidding auction with a
 * level-ordered waterfall of mediation agents. Construction turns the hub's provider list and the
 * given index array into bidding units and waterfall agents, skipping networks that fail
 * verification and networks that already have a bidding unit. requestAd drives an integer state
 * through a waterfall-only pass or a bidding pass, and resolveBidding then compares the bidding
 * price with the best ready waterfall price. Outcomes reach the hub's load callbacks, and
 * loadState keeps the last reported result so that repeats are suppressed. Failed loads schedule a
 * retry through a weakly referenced task, and show picks the best ready agent, falling back to an
 * interstitial or the last-page ad.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CasAnalytics
import com.cleversolutions.basement.ScheduledTask
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.AdsPreferences
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.bidding.BiddingManager
import com.cleversolutions.internal.display.FullscreenAdHandler
import com.cleversolutions.internal.waterfall.WaterfallRequest
import com.cleversolutions.lastpagead.LastPageAgent
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

/**
 * Open so that subclasses can override typeName, requestIfIdle, onLoadFailed, cancelRequest and
 * attachAgent; every other member is final.
 */
open class AdRequest(
    type: AdType,
    parent: AdManagerImpl,
    waterfallData: IntArray,
    size: AdSize?
) {

    val adType: AdType = type
    val hub: AdManagerImpl = parent

    open val typeName: String get() = adType.name

    val waterfall: WaterfallRequest
    /**
     * Holds the activity passed to show weakly, so a stored request does not keep it alive; the
     * setter is private and only show replaces it.
     */
    var contextRef: WeakReference<Context?> = WeakReference(null)
        private set

    private val biddingRequest: BiddingManager
    /**
     * Pending retry from onLoadFailed; the paths that start, cancel or retry a request cancel it
     * first, so at most one retry is queued.
     */
    private var retryTimer: ScheduledTask? = null
    /**
     * Request phase: 0 lets requestAd start, 1 is set by requestWaterfall for a waterfall-only
     * pass, 2 while bidding runs, 3 by startWaterfall, 4 when bidding wins, 5 when neither bidding
     * nor waterfall has networks.
     */
    private var state: Int = 0
    /**
     * Last outcome reported to the load callbacks: 0 after requestAd begins, 1 loaded, 2 failed, 3
     * impression done in loading mode 5; the checks against it keep onAdLoaded from firing twice
     * in a row.
     */
    private var loadState: Int = 0

    init {
        // The providers are indexed by the values in waterfallData; in both loops below, indexes
        // past the end and null entries are skipped.
        val data = hub.getSettings().providers
        // Init bidding requests
        val bidItems = ArrayList<BidItem>()
        // Both loops run only when the settings' actual flag is set; otherwise bidding and
        // waterfall start empty and the first requestAd moves to state 5.
        if (hub.getSettings().actual) {
            for (netIndex in waterfallData) {
                if (netIndex >= data.size) continue
                val netData = data[netIndex] ?: continue
                // Only one bidding unit is created per network, and hasNetwork also treats a MAX
                // unit as covering AppLovin.
                if (!bidItems.hasNetwork(netData.net)) {
                    val adapter = MediationManager
                        .getAdapter(netData.net) ?: continue
                    val error = adapter.getVerifyError()
                    if (error.isNotEmpty()) {
                        adapter.warning("Verification failed: $error")
                    } else try {
                        val bid = adapter.initBidding(adType.toCode(), netData, size)
                        if (bid != null) bidItems.add(bid)
                    } catch (ex: NotImplementedError) {
                        logDebug("[${netData.net}] Bidding not implemented")
                    } catch (throwable: Throwable) {
                        Log.e("CAS", "${adType.name}\t[${netData.net}] $throwable")
                    }
                }
            }
        }
        biddingRequest = BiddingManager(adType, this, bidItems)
        // Sort bidding units with the manager's comparator
        biddingRequest.bidItems.sortWith(biddingRequest)
        logDebug("Init Bidding ${bidItems.size} networks")
        // Create waterfall requests
        val agents = ArrayList<MediationInfoData>()
        var lvlFirst = 0
        var lvlLast = 0
        var previousNet: String? = null
        if (hub.getSettings().actual) {
            for (lvl in waterfallData) {
                try {
                    if (lvl > data.lastIndex) continue
                    val waterNet = data[lvl] ?: continue
                    val adapter = MediationManager.getAdapter(waterNet.net) ?: continue
                    // The flag passed is true for waterfalls shorter than 8 entries, the same
                    // threshold that picks the start level below.
                    val error = adapter.getVerifyError(waterfallData.size < 8)
                    if (error.isNotEmpty()) {
                        adapter.warning("Verification failed: $error")
                        continue
                    }
                    // When the same network follows itself, the newer entry replaces the last
                    // agent and inherits the higher of the two levels; for levels 3 then 1, the
                    // kept agent gets level 3. PSVTarget and SuperAwesome are exempt and may
                    // repeat.
                    if (previousNet == waterNet.net && waterNet.net != "PSVTarget" && waterNet.net != "SuperAwesome") {
                        // Skip a repetition of the same network in a row
                        val previous = agents.last()
                        logDebug("Skipping a repetition of the same net in a row in a waterfall: ${previous.identifier}")
                        agents[agents.lastIndex] = waterNet
                        if (previous.lvl > waterNet.lvl) {
                            waterNet.lvl = previous.lvl
                        }
                    } else if (!bidItems.hasNetwork(waterNet.net)) {
                        // lvlFirst starts at 0 and only ever takes a min, so it stays 0 unless
                        // some level is negative; lvlLast tracks the highest level seen.
                        lvlLast = max(lvlLast, waterNet.lvl)
                        lvlFirst = min(lvlFirst, waterNet.lvl)
                        agents.add(waterNet)
                        previousNet = waterNet.net
                    }
                } catch (t: Throwable) {
                    Log.e("CAS", "Catch :" + t.javaClass.name, t)
                }
            }
        }
        // Start level depends on the waterfall length
        val startLvl = when {
            waterfallData.size < 8 -> lvlFirst
            else -> lvlLast
        }
        waterfall = WaterfallRequest(adType, this, agents, startLvl, lvlFirst)
        logDebug("Init Waterfall ${agents.size} networks")
    }

    open fun requestIfIdle() {
        // Skipped in loading mode 5, the same check onLoadFailed uses before it schedules a retry.
        if (AndroidAds.settings.loadingMode != 5) requestAd()
    }

    fun dispatchStatus(agent: AdStatus) {
        hub.dispatchStatus(agent)
    }

    fun refreshAgents() {
        // Agents whose state is above 6 are handed to tryFreeAgent; null slots are ignored.
        waterfall.agents.forEach { if (it != null && it.state > 6) waterfall.tryFreeAgent(it) }
    }

    /**
     * With no last-page ad, a failure is reported only once per request, while loadState is 0.
     * With a last-page ad, the failure is reported as a load instead, since show can still display
     * that ad. In both cases a new retry replaces any pending one unless the loading mode is 5.
     */
    open fun onLoadFailed(error: String) {
        if (hub.getLastPageAd() == null) {
            if (loadState == 0) {
                loadState = 2
                hub.getLoadCallbacks().forEach {
                    try {
                        it.onAdLoadFailed(adType, error)
                    } catch (t: Throwable) {
                        Log.e("CAS", "Catched SafeEvent", t)
                    }
                }
            }
        } else if (loadState != 1) {
            loadState = 1
            hub.getLoadCallbacks().forEach {
                try {
                    it.onAdLoaded(adType)
                } catch (t: Throwable) {
                    Log.e("CAS", "Catched SafeEvent", t)
                }
            }
        }
        if (AndroidAds.settings.loadingMode != 5) {
            retryTimer?.cancel()
            // The task holds the request weakly, so if the request has been collected the retry
            // does nothing.
            retryTimer = TaskScheduler
                .scheduleOnWorker(AdsPreferences.loadRetryDelay, RequestTask(WeakReference(this)))
        }
    }

    /**
     * Stops retries and reports a load once; resolveBidding and cancelBidding reach it when a
     * ready ad exists.
     */
    open fun cancelRequest() {
        retryTimer?.cancel()
        retryTimer = null
        if (loadState != 1) {
            loadState = 1
            hub.getLoadCallbacks().forEach {
                try {
                    it.onAdLoaded(adType)
                } catch (t: Throwable) {
                    Log.e("CAS", "Catched SafeEvent", t)
                }
            }
        }
    }

    fun requestAd() {
        retryTimer?.cancel()
        retryTimer = null
        // A disabled type fails at once and schedules no retry, unlike onLoadFailed.
        if (!hub.isTypeEnabled(adType)) {
            logWarning("Request was rejected due to a disabled manager.")
            loadState = 2
            hub.getLoadCallbacks().forEach {
                try {
                    it.onAdLoadFailed(adType, "Manager is disabled")
                } catch (t: Throwable) {
                    Log.e("CAS", "Catched SafeEvent", t)
                }
            }
            return
        }
        // Resetting loadState lets the next onLoadFailed or cancelRequest report again.
        loadState = 0
        when (state) {
            0 -> {
                // With no networks at all the state becomes 5; later calls in state 5 fail with No
                // Fill through onLoadFailed, which also reschedules a retry.
                if (waterfall.netData.isEmpty() && biddingRequest.bidItems.isEmpty()) {
                    state = 5
                    logDebug("The request is pending until the initialization is complete.")
                    onLoadFailed("No Fill")
                } else requestWaterfall()
            }
            5 -> onLoadFailed("No Fill")
            else -> logWarning("Request Ad called but current state is $state")
        }
    }

    fun startWaterfall() {
        // The current bidding price becomes the waterfall floor before state 3 starts the
        // waterfall.
        waterfall.floor = biddingRequest.currentPrice
        state = 3
        waterfall.startRequest()
    }

    /**
     * Called after bidding to compare the bidding price with the best ready waterfall agent, using
     * -5.0 when no agent is ready.
     */
    fun resolveBidding() {
        val bidPrice = biddingRequest.currentPrice
        val waterfallBid = waterfall.findReadyAgent()
        val waterPrice = waterfallBid?.bidValue ?: -5.0
        // Bidding wins only with a non-negative price at least equal to the waterfall price, so
        // ties go to bidding. With a bid of 2.0 and a waterfall price of 1.0 it wins and reports
        // 1.0 + (2.0 - 1.0) * 0.1 = 1.1 as the beaten price.
        val wins = !(bidPrice < 0.0) && !(bidPrice < waterPrice)
        if (wins) {
            // Bidding wins
            logDebug("Bidding wins with price $bidPrice waterfall: $waterPrice")
            state = 4
            // Without a ready waterfall ad, the reported price comes from findLowerEcpm for the
            // bid.
            if (waterPrice < 0.0) {
                // No ready ad in waterfall
                biddingRequest.sendWinsWaterfall(waterfall.findLowerEcpm(bidPrice))
            } else {
                // And bidding wins to network in waterfall
                biddingRequest.sendWinsWaterfall(waterPrice + (bidPrice - waterPrice) * 0.1)
            }
        } else {
            // Case when the bidding loses
            biddingRequest.sendLosesWaterfall(waterPrice)
            // On a loss the state returns to 0, so getBestAd and onAdClosed treat the request as
            // idle.
            state = 0
            if (waterfallBid != null) {
                logDebug("Bidding Loss with price: $bidPrice waterfall: $waterPrice")
                cancelRequest()
            } else {
                logDebug("Bidding and Waterfall No Fill")
                onLoadFailed("No Fill")
            }
        }
    }

    fun cancelBidding() {
        // Only the bidding-won state is reset; other states are kept.
        if (state == 4) state = 0
        cancelRequest()
    }

    fun restartWaterfall() {
        if (state == 4) state = 0
        startWaterfall()
    }

    fun requestWaterfall() {
        when {
            // Once the waterfall reports its stop level, bidding is skipped and state 1 runs the
            // waterfall alone. Otherwise bidding starts with the ready waterfall agent's value, or
            // 0.0, as the price to beat.
            waterfall.reachedStopLevel() -> {
                state = 1
                waterfall.startRequest()
            }
            else -> {
                state = 2
                biddingRequest.startRequest(waterfall.findReadyAgent()?.bidValue ?: 0.0)
            }
        }
    }

    /**
     * In state 0, a bidding agent is returned when no waterfall agent is ready or when the
     * waterfall value is strictly lower than the bid; otherwise the waterfall agent is returned.
     * complete hands that waterfall agent to tryFreeAgent, while a returned bidding agent is taken
     * out through takeReadyAgent.
     */
    fun getBestAd(complete: Boolean): MediationAgent? {
        val waterfallBid = waterfall.findReadyAgent()
        // First of all Bidding can have the best price
        if (state == 0) {
            val bidPrice = biddingRequest.currentPrice
            if (waterfallBid == null || waterfallBid.bidValue < bidPrice) {
                val biddingAgent = biddingRequest.takeReadyAgent()
                // Valid bidding ad
                if (biddingAgent != null) return biddingAgent
            }
        }
        // Second use waterfall ad
        if (waterfallBid != null && complete) waterfall.tryFreeAgent(waterfallBid)
        return waterfallBid
    }

    /**
     * An empty string means the ad can be shown; otherwise the first matching reason is returned.
     * A rewarded request may return the interstitial entry's error when substitution is allowed.
     */
    fun getShowError(checkCache: Boolean, checkInterval: Boolean): String? = when {
        !hub.isTypeEnabled(adType) -> "Manager is disabled!"
        hub.getLastPageAd() == null
                && biddingRequest.currentBid?.agent?.isLoaded != true
                && waterfall.findReadyAgent() == null ->
            if (adType == AdType.Rewarded && AndroidAds.settings.allowInterstitialInsteadOfRewarded)
                hub.getAdEntry(AdType.Interstitial)?.getShowError(true, false)
                    ?: "Inter not initialized" else "Ad not cached"
        // In loading mode 5, once an ad has been shown (loadState 3), it must be loaded again
        // before the next show.
        checkCache && loadState == 3 && AndroidAds.settings.loadingMode == 5 ->
            "Before showing, you need to load ads. Else you can use one of the automatic cache mode."
        checkInterval && isImpressionIntervalActive() ->
            "The interval between impressions Ad has not yet passed."
        else -> ""
    }

    fun isImpressionIntervalActive(): Boolean {
        if (adType != AdType.Interstitial) return false
        val interval = AndroidAds.settings.impressionInterval
        // The interval is in seconds and is compared in milliseconds against the stored close
        // time. For example, an interval of 30 blocks shows until 30000 ms after that time.
        return interval > 0 && interval * 1000L +
                MediationManager.lastInterstitialCloseTime.get() > System.currentTimeMillis()
    }

    /**
     * Failure checks run in this order: already showing, app paused, disabled type, impression
     * interval; only after them are ready agents tried.
     */
    fun show(activity: Activity?, callback: AdCallback?, checkInterval: Boolean) {
        if (activity != null) contextRef = WeakReference(activity)
        val fullscreenHandler = FullscreenAdHandler(this, callback)
        val companion = FullscreenAdHandler.Companion
        when {
            companion.isShowing -> {
                fullscreenHandler.onShowFailed("Ad already displayed.")
                logSkipped("Displayed:" + companion.agentName)
            }
            ContextServiceHolder.isPaused -> {
                fullscreenHandler.onShowFailed("Application paused")
                logSkipped("AppPaused")
            }
            !hub.isTypeEnabled(adType) -> fullscreenHandler.onShowFailed("Manager is disabled!")
            checkInterval && isImpressionIntervalActive() -> fullscreenHandler.onShowFailed(
                "The interval between impressions Ad has not yet passed."
            )
            else -> {
                //*******************************************
                // Try Show Bidding or Waterfall
                //*******************************************
                val readyAgent = getBestAd(false)
                if (readyAgent != null) {
                    fullscreenHandler.tryShow(readyAgent)
                } else {
                    //*******************************************
                    // Try Show used Interstitial
                    //*******************************************
                    if (adType == AdType.Rewarded
                        && AndroidAds.settings.allowInterstitialInsteadOfRewarded
                        && hub.isTypeEnabled(AdType.Interstitial)
                    ) {
                        val adProxy = hub.getAdEntry(AdType.Interstitial)
                        if (adProxy != null) {
                            adProxy.show(activity, callback, false)
                            return
                        }
                    }
                    //*******************************************
                    // Try Show LastPage Ad
                    //*******************************************
                    val lastPage = hub.getLastPageAd()
                    if (lastPage != null) {
                        // The last-page ad is wrapped together with this waterfall in a
                        // LastPageAgent.
                        fullscreenHandler.tryShow(LastPageAgent(lastPage, waterfall))
                        return
                    }
                    //*******************************************
                    // Ad Not Found
                    //*******************************************
                    logDebug("Show Failed. No Fill")
                    fullscreenHandler.onShowFailed("No Fill")
                    companion.runResumeActions()
                    logSkipped("NoFill$state")
                }
            }
        }
    }

    fun onAdClosed() {
        // In loading mode 5 nothing is reloaded; callbacks are told to load again, and loadState 3
        // makes getShowError demand a load before the next show.
        if (AndroidAds.settings.loadingMode == 5) {
            loadState = 3
            hub.getLoadCallbacks().forEach {
                try {
                    it.onAdLoadFailed(adType, "Impression done. Please use Load Ad again.")
                } catch (t: Throwable) {
                    Log.e("CAS", "Catched SafeEvent", t)
                }
            }
            return
        } else {
            val waitedAd = biddingRequest.currentBid?.agent
            // When no bidding agent, last-page ad or waterfall agent remains, callbacks get a
            // failure while loading continues.
            if (waitedAd == null && hub.getLastPageAd() == null && waterfall.findReadyAgent() == null) {
                loadState = 2
                hub.getLoadCallbacks().forEach {
                    try {
                        it.onAdLoadFailed(adType, "Ads are loading")
                    } catch (t: Throwable) {
                        Log.e("CAS", "Catched SafeEvent", t)
                    }
                }
            }
        }
        // A new load starts only from state 0, so a request already running in another state is
        // left alone.
        if (state == 0) requestAd()
    }

    fun logWarning(message: String) {
        Log.w("CAS", "$typeName $message")
    }

    fun logDebug(message: String) {
        val text = "$typeName $message"
        // Debug messages are written only when native debug mode is on, while warnings are always
        // written.
        if (MediationManager.isNativeDebugMode) {
            Log.d("CAS", text)
        }
    }

    private fun logSkipped(data: String) {
        // Skipped shows go to analytics only when the value-2 bit of collectLvl is set; for
        // example 3 and 6 qualify, but 1 and 4 do not.
        if ((hub.getSettings().collectLvl and 2) == 2) {
            CasAnalytics.logFailure(adType.name, "ShowSkipped", data)
        }
    }

    private fun ArrayList<BidItem>.hasNetwork(net: String): Boolean {
        for (item in this) {
            if (item.netName == net) return true
        }
        // AppLovin is also matched by a MAX bidding unit
        if (net == "AppLovin") return hasNetwork("MAX")
        return false
    }

    private class RequestTask(private val reference: WeakReference<AdRequest>) : Runnable {
        override fun run() {
            reference.get()?.requestAd()
        }
    }

    open fun attachAgent(manager: AdRequest) {
        // Requests again when the given request is in state 5, or whenever the loading mode is not
        // 5.
        if (manager.state == 5 || AndroidAds.settings.loadingMode != 5) {
            requestAd()
        }
    }
}
