package com.cleversolutions.internal.display

import android.os.Bundle
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdStatus
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.CasAnalytics
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.mediation.AdRequest
import com.cleversolutions.internal.mediation.MediationManager

/**
 * Base class for handling display callbacks from mediation agents.
 * Converts agent events to AdCallback invocations and analytics.
 */
abstract class AgentEventHandler(
    val controller: AdRequest,
    var callback: AdCallback?
) {

    protected var dismissed = false

    /**
     * Notifies that the ad has been shown to the user.
     */
    fun notifyShown(agent: MediationAgent) {
        agent.logInfo("Shown")
        dispatch(EVENT_SHOWN, agent)
    }

    /**
     * Notifies that the ad has been clicked by the user.
     */
    fun notifyClick(agent: MediationAgent) {
        agent.logInfo("Click")
        sendEvent("Click", agent.identifier)
        dispatch(EVENT_CLICKED, "")
    }

    /**
     * Called when an agent reports the ad as completed.
     */
    open fun onCompleted(agent: MediationAgent) {}

    /**
     * Called when an agent closes its ad.
     */
    open fun onClosed(agent: MediationAgent) {}

    /**
     * Called when an agent fails to show an ad.
     */
    open fun onFailed(agent: MediationAgent, message: String, expiration: Long) {}

    /**
     * Analytics are skipped when the manager's test-mode flag is exactly true; a false or null
     * flag still lets events through to the collection-enabled check.
     */
    protected fun sendEvent(action: String, agentName: String) {
        if (MediationManager.testMode == true) return
        if (!AndroidAds.settings.isAnalyticsCollectionEnabled()) return
        val bundle = Bundle()
        bundle.putString("ad", controller.adType.name)
        bundle.putString("action", action)
        // An empty agent name leaves the adapter key out of the bundle instead of storing an empty
        // value.
        if (agentName.isNotEmpty()) {
            bundle.putString("adapter", agentName)
        }
        val waterfallName = controller.hub.getSettings().waterfallName
        if (!waterfallName.isNullOrEmpty()) {
            bundle.putString("waterfall", waterfallName)
        }
        CasAnalytics.logEvent("PSV_AdEvent", bundle)
    }

    /**
     * With no callback set the event is dropped. When main-thread delivery is enabled the callback
     * is posted and runs later, so it sees whatever state exists at that time.
     */
    protected fun dispatch(event: Int, param: Any) {
        val cb = callback ?: return
        if (AndroidAds.settings.isCallbacksOnMainThread()) {
            TaskScheduler.runOnMain {
                sendCallback(cb, event, param)
            }
            return
        }
        sendCallback(cb, event, param)
    }

    /**
     * Each event code decides how the parameter is cast: shown expects an AdStatus, the
     * fail codes expect a String. A wrong type throws, and that exception is only logged.
     */
    private fun sendCallback(cb: AdCallback, event: Int, param: Any?) {
        try {
            when (event) {
                EVENT_SHOWN -> cb.onShown(param as AdStatus)
                EVENT_CLICKED -> cb.onClicked()
                EVENT_COMPLETED -> cb.onComplete()
                EVENT_CLOSED -> cb.onClosed()
                EVENT_SHOW_FAILED -> cb.onShowFailed(param as String)
                // A close with failure reports the failure first and then the close, in that
                // order.
                EVENT_CLOSED_WITH_FAIL -> {
                    cb.onShowFailed(param as String)
                    cb.onClosed()
                }
            }
        } catch (e: Throwable) {
            CasLog.logError("Callback: $event", e)
        }
    }

    companion object {
        const val EVENT_CLICKED = 0
        const val EVENT_COMPLETED = 1
        const val EVENT_CLOSED = 2
        const val EVENT_SHOW_FAILED = 3
        const val EVENT_CLOSED_WITH_FAIL = 4
        const val EVENT_SHOWN = 5
    }
}
