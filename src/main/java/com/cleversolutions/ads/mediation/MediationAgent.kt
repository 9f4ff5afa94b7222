/*
 * Base for one ad network's load attempt inside mediation. It holds the network settings, bid
 * price, priority and listeners, and keeps a loaded flag on top of the retry state inherited from
 * RetryState. Network callbacks call postLoaded, postFailure or onShowError, which queue
 * AgentAction runnables on worker or main threads. These end in cancel on success or in
 * handleLoadFailure, which schedules a retry, and both then notify the manager and listener.
 * initialize must run first, because manager, settings and adType drive logging, the network name
 * and preference keys; show, readiness checks and target destruction go to the main thread through
 * callOnMain.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.AdsPreferences
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.display.AgentEventHandler
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.RetryState
import java.util.concurrent.Callable
import java.util.concurrent.TimeoutException

abstract class MediationAgent : RetryState(), AdStatus, WrapperHandler {

    private var contentListener: AgentEventHandler? = null
    private var agentListener: MediationCallback? = null
    private var settings: MediationSettings? = null

    var manager: MediationLogger? = null
        private set
    private var priority = 0
    private var instanceId = 0
    /**
     * Stays -1.0 until initialize receives a price above -0.1.
     */
    private var bidPrice = -1.0
    var adType = AdType.None
        private set
    private var loaded = false
    /**
     * Set to "" by initialize, cleared to null on a successful load, and set to the error text on
     * failure.
     */
    private var loadError: String? = null

    protected open fun setup() {}

    /**
     * setup runs later on the main thread; if it throws, this becomes a load failure whose 360f
     * delay becomes 360000 ms in handleLoadFailure.
     */
    protected fun postSetup() {
        TaskScheduler.runOnMain(AgentAction(ACTION_SETUP))
    }

    protected open fun checkReady(): Boolean {
        throw NotImplementedError()
    }

    protected open fun destroyTarget(target: Any) {}
    protected abstract fun onPrepare()
    protected abstract fun showAd()

    val isTestMode: Boolean
        get() = MediationManager.testMode == true

    override val netName: String
        get() = settings?.net ?: ""

    open val isEnabled: Boolean
        get() = true

    open val isAvailable: Boolean
        get() = isLoaded

    /**
     * The loaded flag alone is not enough: the inherited state must also equal 0.
     */
    open val isLoaded: Boolean
        get() = loaded && state == 0

    /**
     * run handles actions queued as plain runnables, and call handles those whose Boolean result
     * callOnMain waits for; a code sent to the other method does nothing.
     */
    inner class AgentAction(private val actionType: Int, private val payload: Any? = null)
        : Runnable, Callable<Boolean> {

        override fun run() {
            // The outer catch logs any exception from an action instead of letting it leave the
            // scheduler thread.
            try {
                when (actionType) {
                    ACTION_SETUP -> try {
                        setup()
                    } catch (e: Throwable) {
                        postFailure(e.toString(), 360f)
                    }
                    // The post-loaded action finishes loading through cancel, the success path.
                    ACTION_POST_LOADED -> cancel()
                    ACTION_AD_SHOWN -> contentListener?.notifyShown(this@MediationAgent)
                    ACTION_AD_CLICK -> contentListener?.notifyClick(this@MediationAgent)
                    ACTION_AD_COMPLETED -> contentListener?.onCompleted(this@MediationAgent)
                    ACTION_DISPOSE -> notifyDisposed()
                    ACTION_SHOW_FAILED -> {
                        // The agent is destroyed before the failure is reported; without a content
                        // listener only an error is logged.
                        destroy()
                        contentListener?.let {
                            it.onFailed(this@MediationAgent,
                                    payload as String, 0L)
                        } ?: logError("Show failed skipped because Content Listener is Null")
                    }
                    // Wrong size retries after 10 seconds with error code 3 and leaves the view in
                    // place.
                    ACTION_WRONG_SIZE -> handleLoadFailure("WrongSize", 10f, 3, false)
                    ACTION_DETACH_VIEW -> (payload as View).let { (it.parent as? ViewGroup)?.removeView(it) }
                }
            } catch (e: Throwable) {
                Log.e("CAS", "Catch ${adType.name}\t[${netName} Action ${actionType} exception:${e.javaClass.name}", e)
            }
        }

        override fun call(): Boolean {
            return when (actionType) {
                ACTION_SHOW -> {
                    showAd()
                    true
                }
                ACTION_CHECK_READY -> checkReady()
                // Returns false when no target was given.
                ACTION_DESTROY -> payload?.let {
                    destroyTarget(it)
                    true
                } ?: false
                else -> false
            }
        }
    }

    fun notifyAdClicked() {
        TaskScheduler.runOnWorker(AgentAction(ACTION_AD_CLICK))
    }

    fun notifyAdCompleted() {
        TaskScheduler.runOnWorker(AgentAction(ACTION_AD_COMPLETED))
    }

    private fun notifyDisposed() {
        disposeSafely()
        manager?.onAgentStatusChanged(this)
        contentListener?.onClosed(this)
    }

    open fun scheduleDispose() {
        // Dispose runs 200 ms later on a worker: it destroys the agent, updates the manager's
        // status and reports the close.
        TaskScheduler.scheduleOnWorker(200L, AgentAction(ACTION_DISPOSE))
    }

    fun disposeSafely() {
        try {
            destroy()
        } catch (e: Throwable) {
            logError("Dispose error: $e")
        }
    }

    /**
     * Records the network name under a key per ad type, then clears loaded so the agent no longer
     * reports itself as loaded before showAd is queued.
     */
    fun saveLastShownInfo() {
        try {
            val netName = settings?.net
            if (netName != null) AdsPreferences.getPreferences()?.edit()
                    ?.putString("lastadsinfoshowmediation${adType.name}", netName)?.apply()
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Save last info shown:${e.javaClass.name}", e)
        }
        loaded = false
        // The delay is 0L and the result is ignored. The call only queues showAd on the main
        // thread.
        TaskScheduler.callOnMain(0L, AgentAction(ACTION_SHOW))
    }

    open fun onShowError(error: String) {
        TaskScheduler.postOnWorker(AgentAction(ACTION_SHOW_FAILED, error))
    }

    override fun markLoading() {
        super.markLoading()
        // onPrepare runs after the base markLoading, and loaded is cleared only if the state is
        // then non-zero.
        onPrepare()
        if (state != 0) loaded = false
    }

    final override fun cancel() {
        // A non-positive elapsed time is logged as a load that arrived after the timeout.
        val time = elapsedTime
        if (time > 0) {
            logInfo("Loaded ad in $time millis")
        } else {
            logInfo("Loaded ad after timeout")
        }
        loaded = true
        loadError = null
        super.cancel()
        // isLoaded is checked again after super.cancel because it also needs state 0; if not, the
        // load is treated as a failure with no delay and the view disposed.
        if (isLoaded) {
            manager?.onAgentStatusChanged(this)
            agentListener?.onLoadSuccess(this)
        } else {
            handleLoadFailure("Loaded but not cached", -1f, 3, true)
        }
    }

    /**
     * Timeout path: logs and reports failure to the agent listener without clearing loaded.
     */
    final override fun delayNext() {
        super.delayNext()
        logToManager("Load timeout", true)
        manager?.onAgentStatusChanged(this)
        agentListener?.onLoadFailed(this)
    }

    /**
     * The default -1f delay becomes -1000 ms when handleLoadFailure converts it.
     */
    open fun postFailure(error: String?, delay: Float = -1f) {
        TaskScheduler.postOnWorker { handleLoadFailure(error, delay, 3, true) }
    }

    open fun postLoaded() {
        TaskScheduler.postOnWorker(AgentAction(ACTION_POST_LOADED))
    }

    open fun postShown() {
        TaskScheduler.runOnWorker(AgentAction(ACTION_AD_SHOWN))
    }

    fun handleLoadFailure(error: String?, delay: Float,
                          errorCode: Int, removeView: Boolean) {
        logToManager("Failed to load: $error", true)
        loaded = false
        loadError = error
        // The delay is truncated before it is multiplied, so 2.5f becomes 2000 ms.
        scheduleRetry(delay.toLong() * 1000L, errorCode)
        manager?.onAgentStatusChanged(this)
        val contentListener: AgentEventHandler? = contentListener
        // Banners with a content listener report the failure to the agent listener only
        if (this !is BannerMediationAgent || contentListener == null) {
            if (removeView) disposeSafely()
            // A listener present here means a non-banner agent: the content listener gets the
            // failure and the agent listener is skipped by the return.
            contentListener?.let {
                it.onFailed(this, error ?: "Failed load", 0L)
                return
            }
        }
        this.agentListener?.onLoadFailed(this)
    }

    open fun destroy() {
        loaded = false
        logToManager("Disposed", true)
    }

    fun logToManager(message: String, important: Boolean) {
        manager?.log("[${netName}_${instanceId}] $message", important)
    }

    fun logInfo(message: String) {
        logToManager(message, false)
    }

    fun logError(message: String) {
        manager?.log("[${netName}_${instanceId}] $message")
    }

    fun initialize(type: AdType, manager: MediationLogger, bidPrice: Double,
                   settings: MediationSettings?) {
        loadError = ""
        this.manager = manager
        this.adType = type
        this.settings = settings
        // A negative price such as -1.0 leaves the earlier bid unchanged.
        if (bidPrice > -0.1) this.bidPrice = bidPrice
    }

    fun setInstanceId(id: Int) {
        instanceId = id
    }

    fun getInstanceId(): Int = instanceId

    fun setAgentListener(listener: MediationCallback?) {
        agentListener = listener
    }

    fun setContentListener(listener: AgentEventHandler?) {
        contentListener = listener
    }

    fun getContentListener(): AgentEventHandler? = contentListener

    fun setPriority(value: Int) {
        priority = value
    }

    fun setLoadError(error: String?) {
        loadError = error
    }

    override val bidValue: Double
        get() = bidPrice

    override val default: Int
        get() = priority

    override fun handleWrapper(wrapper: AdNetworkBase) {
        throw NotImplementedError()
    }

    val identifier: String
        get() = settings?.identifier ?: ""

    val adsConfig: AdSettings
        get() = AndroidAds.settings

    val contextService: ContextService
        get() = ContextServiceHolder

    /**
     * Uses the manager's context when there is one, otherwise the shared context service.
     */
    val context: Context
        get() = manager?.getContext() ?: contextService.context

    /**
     * Gives the manager's context only when it is an Activity; otherwise it gives the service's
     * activity.
     */
    val activity: Activity?
        get() = manager?.getContext() as? Activity ?: contextService.activity

    fun getMapValue(key: String): String? {
        return MediationManager.settings?.get(key)
    }

    protected fun isReadyAsync(): Boolean {
        return try {
            // Waits on the main-thread readiness check with a timeout argument of 15; a timeout
            // counts as not ready, while other exceptions propagate.
            TaskScheduler.callOnMain(15L, AgentAction(ACTION_CHECK_READY))
        } catch (e: TimeoutException) {
            false
        }
    }

    /**
     * Null targets are ignored; any failure, including a timeout, is logged rather than thrown.
     */
    protected fun dispatchTarget(target: Any?) {
        if (target != null) try {
            TaskScheduler.callOnMain(15L, AgentAction(ACTION_DESTROY, target))
        } catch (e: Throwable) {
            logError(e.toString())
        }
    }

    /**
     * Action codes shared by run and call; the wrong-size and detach codes are internal so the
     * banner agent can queue them.
     */
    companion object {
        private const val ACTION_SETUP = 11
        private const val ACTION_SHOW = 20
        private const val ACTION_CHECK_READY = 21
        private const val ACTION_DESTROY = 22
        private const val ACTION_POST_LOADED = 0
        private const val ACTION_AD_SHOWN = 1
        private const val ACTION_AD_CLICK = 2
        private const val ACTION_AD_COMPLETED = 3
        private const val ACTION_DISPOSE = 4
        private const val ACTION_SHOW_FAILED = 12
        internal const val ACTION_WRONG_SIZE = 10
        internal const val ACTION_DETACH_VIEW = 6
    }
}
