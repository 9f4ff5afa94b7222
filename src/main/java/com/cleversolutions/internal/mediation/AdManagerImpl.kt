/*
 * Runs one ad manager: it holds the interstitial and rewarded requests, one banner mediation per
 * banner size, and the settings that configure them. Most public calls are wrapped in a
 * MediationTask and posted to the worker, where run() acts on the chosen Action. Construction
 * posts Initialize, which starts the scheduler and calls loadSettings; that applies test or cached
 * settings at once, or requests remote settings behind a timeout. applyRemoteSettings then
 * rebuilds every request and banner from the current settings, passes the old agent on through
 * attachAgent, and hands the init listener to the main thread a single time.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.util.Log
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdEventListener
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.basement.ListenerList
import com.cleversolutions.basement.ScheduledTask
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.AdsPreferences
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.AdsSettingsImpl
import com.cleversolutions.internal.BannerViewImpl
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.InitCallbacks
import com.cleversolutions.internal.bidding.DeviceInfo

/**
 * enabledTypes is a bit mask of type flags; the task code treats 1 as banner, 2 as interstitial
 * and 4 as rewarded.
 */
class AdManagerImpl(
    private val managerID: String,
    data: AdsSettingsData,
    private var enabledTypes: Int,
    private var initListener: OnInitializationListener?
) : AdManager {

    /**
     * Keyed by banner size, with at most one mediation per size; applyRemoteSettings replaces each
     * value in place.
     */
    private val banners = LinkedHashMap<AdSize, BannerMediation>()

    private val loadCallbacks = ListenerList<AdLoadCallback>()
    private val eventListeners = ListenerList<AdEventListener>()

    private var settings: AdsSettingsData = data

    /**
     * Both requests are replaced on every settings apply, so a reference kept across an apply
     * points at the old request.
     */
    private var interstitialEntry: AdRequest
    private var rewardedEntry: AdRequest

    private var currentAdType: AdSize
    private var lastPageAd: LastPageAdContent? = null
    /**
     * Pending settings timeout; UpdateSettings cancels it and clears it.
     */
    private var timerHandle: ScheduledTask? = null

    init {
        if (isTestMode()) {
            // In test mode a placeholder last page ad is set before anything else runs.
            setLastPageAd(
                LastPageAdContent(
                    "Example Media Group", "Nice job! You're displaying test ad from CAS.",
                    "https://demo-mediation.example", "",
                    "https://demo-mediation.example/landing/logo.png"
                )
            )
        }
        // Requests start with no network entries, so isReady and show have an object to call
        // before settings arrive; applyRemoteSettings replaces them.
        interstitialEntry = AdRequest(AdType.Interstitial, this, IntArray(0), null)
        rewardedEntry = AdRequest(AdType.Rewarded, this, IntArray(0), null)
        ContextServiceHolder.addManager(this)
        // Initialization runs on the worker, so the constructor returns before any settings are
        // loaded.
        TaskScheduler.runOnWorker(
            MediationTask(
                Action.Initialize
            )
        )
        currentAdType = AdSize.DEFAULT
    }

    override fun getManagerID(): String {
        return managerID
    }

    override fun getLastAdInfo(type: AdType): String {
        // The key is the prefix plus the type name, so Rewarded reads
        // "lastadsinfoshowmediationRewarded".
        return AdsPreferences.Timing.getString("lastadsinfoshowmediation" + type.name)
    }

    override fun setLastPageAd(content: LastPageAdContent?) {
        // Content with an empty destination URL is logged and dropped, and the previous content
        // stays; null clears it.
        if (content != null && content.destinationURL.isEmpty()) {
            Log.e(
                "CAS",
                "Last Page Ad should always have a non-empty destination URL. " +
                        "Please fill ad fields and try again to apply the content."
            )
        } else {
            lastPageAd = content
        }
    }

    override fun getLoadCallbacks(): ListenerList<AdLoadCallback> {
        return loadCallbacks
    }

    override fun isTypeEnabled(type: AdType): Boolean {
        // A type counts as enabled only when all of its flag bits are set; with mask 6 and
        // rewarded flag 4, 6 and 4 gives 4, so it is enabled.
        return enabledTypes and type.flag == type.flag
    }

    override fun setTypeEnabled(type: AdType, enable: Boolean) {
        if (MediationManager.isNativeDebugMode) {
            Log.v("CAS", "Set enabled processing by user of type $type to $enable")
        }
        // The mask changes later on the worker, so isTypeEnabled called right after this can still
        // return the old value.
        TaskScheduler.runOnWorker(MediationTask(type, enable))
    }

    override fun getCurrentAdType(): AdSize {
        return currentAdType
    }

    override fun setCurrentAdType(value: AdSize) {
        // The banner registered for the old size, if any, is told about the new size; a banner
        // already kept for the new size is left untouched.
        val oldAgent = banners.get(currentAdType)
        currentAdType = value
        oldAgent?.notifySizeChanged(value)
    }

    override fun isReady(type: AdType): Boolean {
        if (type == AdType.Banner) {
            // Reads state on the caller's thread rather than through the worker; an empty error
            // string means ready, while null or a message gives false, as does a size with no
            // banner yet.
            return banners.get(currentAdType)?.run {
                getShowError(false, false)?.isEmpty()
            } ?: false
        }
        // Only interstitial and rewarded have entries, so every other non-banner type returns
        // false.
        return getAdEntry(type)?.run {
            getShowError(true, true)?.isEmpty()
        } ?: false
    }

    override fun loadInterstitial() {
        // Load and show calls are only queued here; the request acts once the worker runs the
        // task.
        TaskScheduler.runOnWorker(
            MediationTask(Action.LoadInterstitial)
        )
    }

    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        TaskScheduler.runOnWorker(
            MediationTask(Action.ShowInterstitial, activity, callback)
        )
    }

    override fun loadRewarded() {
        TaskScheduler.runOnWorker(
            MediationTask(Action.LoadRewarded)
        )
    }

    override fun showRewarded(activity: Activity, callback: AdCallback?) {
        TaskScheduler.runOnWorker(
            MediationTask(Action.ShowRewarded, activity, callback)
        )
    }

    override fun addInitCallback(callback: AdCallback) {
        TaskScheduler.runOnWorker(MediationTask(Action.AddInitCallback, callback))
    }

    override fun onPause() {
        TaskScheduler.runOnWorker(
            MediationTask(Action.CallbacksPaused)
        )
    }

    override fun onResume() {
        TaskScheduler.runOnWorker(
            MediationTask(Action.CallbacksResumed)
        )
    }


    fun getEventListeners(): ListenerList<AdEventListener> {
        return eventListeners
    }

    fun isTestMode(): Boolean {
        return MediationManager.testMode == true
    }

    fun getLastPageAd(): LastPageAdContent? {
        return lastPageAd
    }

    /**
     * Returns the current settings object, which UpdateSettings may replace with a new one.
     */
    fun getSettings(): AdsSettingsData {
        return settings
    }

    internal fun showBanner(container: BannerViewImpl) {
        TaskScheduler.runOnWorker(
            MediationTask(Action.ShowBanner, container)
        )
    }

    fun dispatchStatus(status: AdStatus) {
        // Each listener runs in its own try, so one that throws does not stop the rest from
        // getting the status.
        eventListeners.forEach {
            try {
                it.onStatusChanged(status)
            } catch (t: Throwable) {
                Log.e("CAS", "Catched SafeEvent", t)
            }
        }
    }

    fun getAdEntry(type: AdType): AdRequest? {
        // Banners are kept per size in banners rather than here, so Banner and other types return
        // null.
        return when (type) {
            AdType.Interstitial -> interstitialEntry
            AdType.Rewarded -> rewardedEntry
            else -> null
        }
    }

    /**
     * Passing null keeps the current settings and just applies them again.
     */
    fun applySettings(data: AdsSettingsData?) {
        postSettingsUpdate(data)
    }
    
    private fun postSettingsUpdate(data: AdsSettingsData?) {
        TaskScheduler.runOnWorker(
            MediationTask(Action.UpdateSettings, data)
        )
    }

    internal fun displayBanner(container: BannerViewImpl) {
        // Runs on the worker from ShowBanner; a size reuses its mediation, and a new one is stored
        // in the map before it starts loading.
        val existBanner = banners.get(container.size)
        if (existBanner != null) {
            existBanner.loadBanner(container)
        } else {
            BannerMediation(
                AdType.Banner, this,
                settings.banner, container.size
            ).apply {
                banners.put(container.size, this)
                loadBanner(container)
            }
        }
    }

    private fun loadSettings() {
        MediationManager.run {
            loadAdapters()
            if (isTestMode()) {
                if (isNativeDebugMode) {
                    Log.d("CAS", "Apply DEMO ad data for test")
                }
                // Test mode applies the current settings without any network request.
                applyRemoteSettings()
            } else if (getSettings().actual) {
                if (isNativeDebugMode) {
                    Log.d("CAS", "Remote Settings loaded from cache")
                }
                applyRemoteSettings()
            } else {
                if (isNativeDebugMode) {
                    Log.d("CAS", "Require update Remote Settings")
                }
                // The timeout starts before the request, so if no result comes, current settings
                // are applied after it fires.
                scheduleTimeout()
                val url = AdsPreferences.Timing.getSettingsUrl(
                    getManagerID(),
                    enabledTypes
                )
                // With no settings URL the current settings are applied at once.
                if (url == null) {
                    applyRemoteSettings()
                } else if (!AdsPreferences.Timing.requestSettings(this@AdManagerImpl, 0L, url)) {
                    // The timeout stays scheduled here, so current settings are still applied once
                    // it fires.
                    initListener?.onInitialized(false, "No network")
                }
            }
        }
    }

    // Waits for the remote settings; once the scheduler is ready, continues without them.
    private fun scheduleTimeout() {
        // Fires after 10 seconds; if the scheduler is not ready yet it waits another 10 seconds,
        // otherwise it posts UpdateSettings with null, which reapplies current settings.
        timerHandle = TaskScheduler.scheduleOnWorker(10000L) {
            if (TaskScheduler.isReady)
                postSettingsUpdate(null)
            else
                scheduleTimeout()
        }
    }

    private fun applyRemoteSettings() {
        AdsPreferences.Timing.run {
            setPrivacy(settings.privacy)
            setCancelNetLevel(settings.cancelNetLvl)
        }
        // Refresh values above 4 are applied, so 5 takes effect and 4 is ignored.
        if (settings.banner_refresh > 4) {
            (AndroidAds.settings as AdsSettingsImpl)
                .setBannerRefresh(settings.banner_refresh)

            if (MediationManager.isNativeDebugMode) {
                Log.d(
                    "CAS",
                    "The interval display Banner between load next Ad changed" +
                            " to ${settings.banner_refresh} seconds by Remote Settings"
                )
            }
        }
        // Values of -1 or less are ignored; 0 is applied.
        if (settings.inter_delay > -1) {
            (AndroidAds.settings as AdsSettingsImpl)
                .setInterDelay(settings.inter_delay)

            if (MediationManager.isNativeDebugMode) {
                Log.d(
                    "CAS",
                    "The interval between impressions Interstitial Ad changed" +
                            " to ${settings.inter_delay} seconds by Remote Settings"
                )
            }
        }
        if (MediationManager.isNativeDebugMode) {
            Log.d(
                "CAS", "Create mediation with layers:" +
                        " ${settings.providers.size} Privacy policy: ${settings.privacy}"
            )
        }
        // Marks this settings object as actual, so a later loadSettings treats it as cached.
        settings.actual = true
        // The list index is passed as the layer index; null entries are logged and skipped, and
        // later entries keep their own index.
        settings.providers.forEachIndexed { index, data ->
            if (data != null) {
                MediationManager.applySettings(
                    data, settings, index
                )
            } else {
                Log.w("CAS", "Create are empty info")
            }
        }
        DeviceInfo.init(
            ContextServiceHolder.context,
            settings
        )
        // Early adapters start only after every provider entry has been applied.
        MediationManager.initEarlyAdapters()

        if (isTestMode()) {
            Log.e(
                "CAS",
                "Initialization complete in TEST AD MODE by CAS version: ${AndroidAds.version}" +
                        " for enabled placements: ${enabledTypes.toString(2)}" +
                        "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\nMake sure you replace these test ad mode to FALSE before publishing your app.\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        } else {
            Log.d(
                "CAS",
                "Initialization complete with id: ${getManagerID()}" +
                        " by CAS version: ${AndroidAds.version}" +
                        " for enabled placements: ${enabledTypes.toString(2)}"
            )
            // A version of 0 skips the check; any value from 1 to 2502 logs the warning.
            if (settings.sdkVersion > 0 && settings.sdkVersion < 2503) {
                Log.w(
                    "CAS",
                    "Your CAS SDK is out of date and you are missing out on a lot of revenue opportunities!" +
                            "\nYou can find our latest SDK on GitHub:" +
                            "\nhttps://demo-mediation.example/android/releases"
                )
            }

            ContextServiceHolder.contextOrNull?.let {
                Log.d("CAS", AdsPreferences.Timing.getDebugInfo(it))
            }
        }
        // Each banner is rebuilt with the new banner settings and takes over the old agent;
        // setting existing keys leaves the map structure unchanged, so the loop can keep
        // iterating.
        for ((size, agent) in banners) {
            banners[size] = BannerMediation(
                AdType.Banner, this, settings.banner, size
            ).also { it.attachAgent(agent) }
        }
        // The old interstitial entry is attached only when bit 2 is set; otherwise the new request
        // starts without it.
        val interstitialReq = AdRequest(AdType.Interstitial, this, settings.interstitial, null)
        if (enabledTypes and 2 == 2) {
            interstitialReq.attachAgent(interstitialEntry)
        }
        interstitialEntry = interstitialReq
        // Same rule for rewarded, using bit 4.
        val rewardedReq = AdRequest(AdType.Rewarded, this, settings.rewarded, null)
        if (enabledTypes and 4 == 4) {
            rewardedReq.attachAgent(rewardedEntry)
        }
        rewardedEntry = rewardedReq
        // The listener is cleared before posting, so later applies never call it again; it gets
        // success on the main thread.
        initListener?.let {
            initListener = null
            TaskScheduler.runOnMain(MediationTask(it))
        }
    }


    /**
     * Inner class, so run() reads and writes the manager's fields on the worker; arg1 and arg2
     * mean different things for each Action, and the plain casts throw when the types do not
     * match.
     */
    private inner class MediationTask(
        private val action: Action,
        private val arg1: Any? = null,
        private val arg2: Any? = null
    ) : Runnable {

        constructor(action: Action) : this(action, null, null)

        constructor(action: Action, data: Any) : this(action, data, null)

        constructor(type: AdType, enable: Boolean) : this(Action.SetTypeEnabled, type, enable)

        constructor(listener: OnInitializationListener) : this(Action.InitializationCallback, listener)

        /**
         * Show actions use safe casts, so a wrong or missing Activity or callback is passed on as
         * null.
         */
        override fun run() {
            when (action) {
                Action.InitializationCallback ->
                    (arg1 as OnInitializationListener)
                        .onInitialized(true, null)
                Action.SetTypeEnabled -> {
                    val type = arg1 as AdType
                    val enable = arg2 as Boolean
                    val typeFlag = type.flag

                    // Enabling sets the bit and asks the matching request, or every banner size,
                    // to load if idle; disabling only clears the bit, e.g. mask 7 with flag 2
                    // gives 7 xor 2 = 5.
                    if (enable) {
                        enabledTypes = enabledTypes or typeFlag
                        when (typeFlag) {
                            2 -> interstitialEntry.requestIfIdle()
                            4 -> rewardedEntry.requestIfIdle()
                            1 -> {
                                for ((_, agent) in banners.entries) {
                                    agent.requestIfIdle()
                                }
                            }
                        }
                    } else {
                        // Clears the type's bit
                        enabledTypes = typeFlag xor (enabledTypes or typeFlag)
                    }
                }
                Action.LoadInterstitial -> interstitialEntry.requestAd()
                Action.LoadRewarded -> rewardedEntry.requestAd()
                // Interstitial passes true as the last argument and rewarded passes false.
                Action.ShowInterstitial -> interstitialEntry.show(arg1 as? Activity, arg2 as? AdCallback, true)
                Action.ShowRewarded -> rewardedEntry.show(arg1 as? Activity, arg2 as? AdCallback, false)
                Action.ShowBanner -> displayBanner(arg1 as BannerViewImpl)
                Action.Initialize -> {
                    // The scheduler must be initialized before loadSettings, which may schedule
                    // the timeout on it.
                    TaskScheduler.initialize(
                        ContextServiceHolder.context
                    )
                    loadSettings()
                }
                Action.AddInitCallback -> InitCallbacks
                    .addCallback(this@AdManagerImpl, arg1 as AdCallback)
                Action.CallbacksPaused -> InitCallbacks.onManagerPaused(this@AdManagerImpl)
                Action.CallbacksResumed -> InitCallbacks.flushCallbacks()
                Action.UpdateSettings -> {
                    // Cancels the pending timeout first, so it cannot apply settings a second
                    // time.
                    timerHandle?.let {
                        it.cancel()
                        timerHandle = null
                    }
                    val newSettings = arg1 as? AdsSettingsData
                    // A null or wrong-typed result keeps the current settings, and they are still
                    // applied so initialization completes.
                    if (newSettings != null) {
                        if (MediationManager.isNativeDebugMode) {
                            Log.d("CAS", "Update Remote settings success")
                        }
                        settings = newSettings
                    } else if (MediationManager.isNativeDebugMode) {
                        Log.d("CAS", "Update Remote settings failed")
                    }
                    applyRemoteSettings()
                }
            }
        }
    }

    /**
     * One value per task kind; run() handles every one of them.
     */
    private enum class Action {
        Initialize,
        InitializationCallback, SetTypeEnabled,
        LoadInterstitial, ShowInterstitial,
        LoadRewarded, ShowRewarded,
        ShowBanner,
        UpdateSettings, AddInitCallback,
        CallbacksPaused, CallbacksResumed
    }

}
