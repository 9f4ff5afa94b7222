/*
 * Base class for a mediation network wrapper that runs the wrapped SDK's start-up as a small
 * integer state machine and reports the outcome to waiting handlers. initialize() checks
 * getVerifyError(), then calls the subclass's initMain(). The subclass reports back through
 * onInitialized or onInitializeDelayed, which post handleInitResult to the worker thread. A
 * 15-second timer marks a start that is still pending as Delayed. A reported failure returns to
 * None after 30 seconds so initialize() can run again. Handlers from subscribeOnInit are held
 * weakly and are notified on every state outcome.
 */
package com.cleversolutions.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.AdsPreferences
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.mediation.MediationManager
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

/**
 * net is put into every log line, and it is matched against MediationManager.lockedNets to hold
 * off initialization.
 */
abstract class AdNetworkBase(val net: String) {

    // State will be: [4] None -> [1] Start -> [0] Success Init or [5] Failed Init
    // or [2] Canceled by time out

    companion object {
        /**
         * The numbers do not follow the lifecycle order, so the code here compares states only by
         * equality.
         */
        const val None = 4

        const val Start = 1

        const val Success = 0

        /**
         * Only onInitializeTimeout sets Delayed, and a later handleInitResult can still move it to
         * Success or Error.
         */
        const val Delayed = 2

        const val Error = 5
    }

    /**
     * Stays null until a handler subscribes before Success. Notifying skips cleared references but
     * does not remove them. The set is dropped after success and after failures raised inside
     * startInitialization.
     */
    private var subscribers: MutableSet<WeakReference<WrapperHandler>>? = null

    internal var state = None

    internal var errorMessage: String? = null

    var appID = ""

    internal val adTypeECPM = floatArrayOf(0f, 0f, 0f)

    fun getUserID() = MediationManager.mediationId

    val isAvoidAndroid8ANRAllowed: Boolean
        get() = AdsPreferences.Timing.getFlags() and 1 != 1

    @Throws(JSONException::class)
    fun getBiddingRequest(
        settings: JSONObject, type: AdType
    ) = MediationManager.buildBiddingRequest(settings, type)

    val isDemoAdMode: Boolean
        get() = MediationManager.testMode == true

    open fun getAdapterVersion(): String {
        return "2.5.3"
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    abstract fun getVersionAndVerify(): String

    @Throws(JSONException::class)
    abstract fun initMain()

    open fun getVerifyError(): String {
        return ""
    }

    /**
     * checkVersion is ignored, and the call goes to the no-argument verifier.
     */
    open fun getVerifyError(checkVersion: Boolean) = getVerifyError()

    /* init */

    open fun isEarlyInit(): Boolean {
        return false
    }

    open fun isActive(): Boolean {
        return true
    }

    open fun prepareSettings(info: MediationSettings) {
    }

    @Throws(JSONException::class)
    open fun initBanner(info: MediationSettings): BannerMediationAgent {
        throw NotImplementedError()
    }

    open fun initBanner(info: MediationSettings, size: AdSize): BannerMediationAgent {
        throw NotImplementedError()
    }

    @Throws(JSONException::class)
    open fun initInterstitial(info: MediationSettings): MediationAgent {
        throw NotImplementedError()
    }

    @Throws(JSONException::class)
    open fun initRewarded(info: MediationSettings): MediationAgent {
        throw NotImplementedError()
    }

    open fun initAppOpenAd(settings: String, manager: AdManager): AgentListener? {
        return null
    }

    @Throws(JSONException::class)
    open fun initBidding(adType: Int, info: MediationSettings, size: AdSize?): BidItem? {
        return null
    }

    /* Bidding */

    abstract fun getRequiredVersion(): String

    open fun buildBiddingRequest(
        settings: JSONObject,
        type: AdType,
        result: JSONObject
    ) {
        // Override to fill request data, default nothing sent.
    }

    open fun initBannerBidding(agent: MediationAgent, result: JSONObject?): MediationTag? {
        return null
    }

    open fun initInterstitialBidding(agent: MediationAgent, result: JSONObject?): MediationTag? {
        return null
    }

    open fun initRewardedBidding(agent: MediationAgent, result: JSONObject?): MediationTag? {
        return null
    }

    /* Initialization */

    val settings: AdSettings
        get() = AndroidAds.settings

    val contextService: ContextService
        get() = ContextServiceHolder

    /**
     * Subscribes on Wrapper Initialization event.
     */
    internal fun subscribeOnInit(handler: WrapperHandler) {
        // Once the state is Success, the handler runs at once on the caller's thread and is never
        // stored.
        if (isInitialized()) {
            handler.handleWrapper(this)
            return
        }
        // The set is created lazily on the first subscriber that arrives before Success.
        subscribers.let {
            val weakReference = WeakReference(handler)
            if (it != null) it.add(weakReference) else subscribers = mutableSetOf(weakReference)
        }
    }

    /**
     * Marks the network as initialized without running its initialization.
     */
    protected fun skipInitialize() {
        // Takes effect only from None, and a later initialize() then stops at its state check.
        if (state == None)
            state = Success
    }

    /**
     * Initialization network SDK.
     */
    internal fun initialize() {
        // Any other state means an attempt is running or has ended. After Error, the 30-second
        // reset must run before this proceeds.
        if (state != None)
            return
        // isInitialized is open, so an override can report the SDK as already running, and the
        // state then jumps to Success without calling initMain.
        if (isInitialized()) {
            state = Success
            notifyInitListeners()
            subscribers = null
            return
        }

        // Start Initialization network
        startInitialization()
    }

    /**
     * General method for helping network initialization.
     */
    @Suppress("ThrowableInitializerCall")
    private fun startInitialization() {
        // Check that start of ads allowed by Mediation Manager
        if (MediationManager.lockedNets.contains(net)) {
            // The state stays None and nothing is scheduled, so initialize() must be called again
            // after the lock is released.
            CasLog.d("Delayed init\t[$net] cause Locked by another network")
            return
        }

        var errorMsg: String
        try {
            errorMsg = getVerifyError()
        } catch (e: Throwable) {
            CasLog.e("Verification\t[$net] failed", e)
            errorMsg = ""
        }
        if (errorMsg.isNotEmpty()) {
            state = Error
            errorMessage = errorMsg
            CasLog.e("Initialization\t[$net] failed: $errorMsg")
            notifyInitListeners()
            subscribers = null
            return
        }

        // Set before initMain so that the check below and onInitializeTimeout both see Start until
        // a result is handled.
        state = Start

        val adLimits = adTypeECPM
        errorMsg = "Begin init\t[$net] B[${adLimits[0]}] " +
                "I[${adLimits[1]}] R[${adLimits[2]}]"
        CasLog.d(errorMsg)
        MediationManager.listener?.onLog(errorMsg)

        try {
            initMain()
            if (state == Start) {
                // Can changed by synchronous init
                // Prepare Timer to cancel Initialize after Time-Out
                TaskScheduler
                    .scheduleOnWorker(15000L) {
                        // Does nothing if a result already changed the state from Start.
                        onInitializeTimeout()
                    }
            }
        } catch (e: ActivityNotFoundException) {
            // The state stays Start while the retry is pending, and the retry calls
            // startInitialization directly, bypassing the None check in initialize.
            CasLog.w("Delayed init\t[$net] cause Activity is Empty")

            // Retry after 1 sec
            scheduleRetryInit()
        } catch (e: Throwable) {
            state = Error
            // Missing SDK classes get a fixed message without a stack trace. Other errors keep
            // e.message, which may be null.
            errorMessage = if (e is NoClassDefFoundError || e is ClassNotFoundException) {
                "SDK Not Found"
            } else {
                CasLog.e("Initialization\t[$net] failed:", e)
                e.message
            }
            notifyInitListeners()
            subscribers = null
        }
    }

    fun log(message: String) {
        val msg = "Internal\t[$net] $message"
        CasLog.d(msg)
        MediationManager.listener?.onLog(msg)
    }

    fun warning(message: String) {
        val msg = "Internal\t[$net] $message"
        CasLog.w(msg)
        MediationManager.listener?.onLog(msg)
    }

    /**
     * Wrapping the result lets every callback path run handleInitResult through TaskScheduler on
     * the worker.
     */
    private fun createInitResultTask(success: Boolean, errorMessage: String) =
        Runnable { handleInitResult(success, errorMessage) }

    private fun scheduleRetryInit() {
        // Retry after 1 sec
        TaskScheduler
            .scheduleOnWorker(1000L) {
                startInitialization()
            }
    }

    fun onInitialized(success: Boolean, message: String) {
        // Subclasses call this when the SDK reports back, and the state changes later on the
        // worker, not on the caller's thread.
        TaskScheduler.runOnWorker(createInitResultTask(success, message))
    }

    fun onInitializeDelayed() {
        // Counts as success after 500 ms, with an empty message.
        TaskScheduler.scheduleOnWorker(500L, createInitResultTask(true, ""))
    }

    fun onInitializeDelayed(delayMs: Long) {
        TaskScheduler.scheduleOnWorker(delayMs, createInitResultTask(true, ""))
    }

    open fun onInitializeTimeout() {
        // Only a pending start turns into Delayed. Subscribers are kept, so a late result notifies
        // them again.
        if (state == Start) {
            state = Delayed
            errorMessage = "canceled by time out"
            CasLog.e("Initialization\t[$net] canceled by time out")
            notifyInitListeners()
        }
    }

    private fun handleInitResult(success: Boolean, errorMsg: String) {
        if (success) {
            // Success Initialization
            val msg = "Initialization\t[$net] successes $errorMsg"
            CasLog.d(msg)
            MediationManager.listener?.onLog(msg)
            // Success is set even if the timeout already marked the start as Delayed.
            state = Success
            errorMessage = null
        } else {
            CasLog.e("Initialization\t[$net] failed: $errorMsg")
            state = Error
            errorMessage = errorMsg

            // Allow a new initialization attempt after 30 sec
            TaskScheduler
                .scheduleOnWorker(30000L) {
                    // The reset happens only if nothing else changed the state in the meantime, so
                    // a later success is not undone.
                    if (state == Error) {
                        state = None
                        errorMessage = null
                        CasLog.d("Initialization\t[$net] restored")
                    }
                }
        }
        notifyInitListeners()
        // After a failure the handlers stay subscribed, so they also hear the result of the next
        // attempt.
        if (success) subscribers = null
    }

    private fun notifyInitListeners() {
        subscribers?.forEach {
            val handler = it.get()
            if (handler != null)
                handler.handleWrapper(this)
        }
    }

    open fun isInitialized() = state == Success

    open fun onInitSecondProcess(context: Context) {
    }

    open fun onDebugModeChanged(enabled: Boolean) {
    }

    open fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    fun lockInitializeNetwork(network: String) {
        // The lock applies to whichever wrapper has this net name, and it stops that wrapper's
        // startInitialization until it is removed.
        MediationManager.lockedNets.add(network)
    }

    fun unlockInitializeNetwork(network: String) {
        MediationManager.lockedNets.remove(network)
    }

    fun getMetaData(key: String): String? {
        return MediationManager.settings?.get(key)
    }

    fun getConstValue(className: String, constName: String): String {
        // Reflection reads the named field with a null receiver, which works only for static
        // fields. A missing class or field throws, and a null value becomes an empty string.
        val field = Class.forName(className).getDeclaredField(constName)
        return field[null]?.toString() ?: ""
    }
}
