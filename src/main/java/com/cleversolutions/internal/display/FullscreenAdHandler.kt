/*
 * Drives one fullscreen ad show and turns the agent's completion, close and failure reports into
 * AdCallback events and analytics. The companion's shared `current` points to the handler whose
 * show is in progress; tryShow sets it, and onClosed and onFailed clear it. Each of these reports
 * is ignored unless it comes from that current handler before it is dismissed, so a late or
 * repeated report is dropped. A failed show schedules the agent for a retry and asks the
 * controller to show again. Actions queued with addResumeAction run once, after the next close.
 */
package com.cleversolutions.internal.display

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.InitCallbacks
import com.cleversolutions.internal.mediation.AdRequest
import com.cleversolutions.internal.mediation.MediationManager

class FullscreenAdHandler(controller: AdRequest, callback: AdCallback?) : AgentEventHandler(controller, callback) {
    /**
     * Set at most once, so EVENT_COMPLETED is sent at most once for each handler.
     */
    private var completed = false
    private var agent: MediationAgent? = null
    private var showStartTime = 0L

    /**
     * Marks the handler dismissed so that later agent reports are ignored, but it leaves `current`
     * unchanged.
     */
    fun onShowFailed(errorMessage: String) {
        dismissed = true
        dispatch(EVENT_SHOW_FAILED, errorMessage)
    }

    /**
     * Only rewarded ads report completion here; interstitials send their completion when they
     * close.
     */
    override fun onCompleted(agent: MediationAgent) {
        if (dismissed || completed || this !== current) return
        if (controller.adType == AdType.Rewarded) {
            completed = true
            agent.logInfo("Completed")
            dispatch(EVENT_COMPLETED, "")
        }
    }

    override fun onClosed(agent: MediationAgent) {
        if (dismissed || this !== current) return
        dismissed = true
        current = null
        this.agent = null
        agent.setContentListener(null)
        agent.logInfo("Closed")
        sendEvent("Closed", agent.identifier)
        // An interstitial records its close time and sends a completion if none was sent yet. Any
        // other type goes to InitCallbacks.onRewardedClosed instead.
        if (controller.adType == AdType.Interstitial) {
            MediationManager.lastInterstitialCloseTime.set(System.currentTimeMillis())
            if (!completed) {
                completed = true
                dispatch(EVENT_COMPLETED, "")
            }
        } else {
            InitCallbacks.onRewardedClosed()
        }
        // Resume actions run before the controller learns of the close and before the app receives
        // onClosed.
        runResumeActions()
        controller.onAdClosed()
        dispatch(EVENT_CLOSED, "")
    }

    fun tryShow(agent: MediationAgent) {
        try {
            // Set before the availability check so that the onFailed call in the else branch
            // passes its `this !== current` guard.
            current = this
            if (agent.isAvailable) {
                agent.logInfo("Try show")
                this.agent = agent
                agent.setContentListener(this)
                sendEvent("TryShow", agent.identifier)
                showStartTime = System.currentTimeMillis()
                agent.saveLastShownInfo()
            } else {
                // An agent that is not available is held back for 60000 ms, while a thrown
                // exception below holds it back for 120000 ms.
                onFailed(agent, "Invalid cache", 60000L)
            }
        } catch (e: Throwable) {
            onFailed(agent, e.message ?: e.javaClass.name, 120000L)
        }
    }

    override fun onFailed(agent: MediationAgent, errorMessage: String, expiration: Long) {
        if (dismissed || this !== current) return
        dismissed = true
        current = null
        this.agent = null
        agent.setContentListener(null)
        agent.logError("Show failed: $errorMessage")
        if (errorMessage.isNotEmpty()) {
            sendEvent("Fail:$errorMessage", agent.identifier)
        }
        agent.setLoadError(errorMessage)
        // Status 3 with the expiry keeps the agent out of use until the timeout ends. The show is
        // then retried through the controller with the same callback and checkInterval set to
        // false.
        agent.scheduleRetry(expiration, 3)
        agent.disposeSafely()
        controller.dispatchStatus(agent)
        // Asks the controller to show again with the same callback; checkInterval is false here.
        controller.show(
            controller.contextRef.get() as? Activity,
            callback,
            checkInterval = false
        )
    }

    companion object {
        private var current: FullscreenAdHandler? = null

        val isShowing: Boolean
            get() = current != null

        val agentName: String?
            get() = current?.agent?.netName

        /**
         * A set, so the same Runnable added twice runs only once. It is emptied after each run.
         */
        private val resumeActions = HashSet<Runnable>()

        fun addResumeAction(action: Runnable) {
            resumeActions.add(action)
        }

        fun runResumeActions() {
            if (resumeActions.isNotEmpty()) {
                for (action in resumeActions) {
                    try {
                        action.run()
                    } catch (e: Throwable) {
                        CasLog.logError("Resume action after ad closes", e)
                    }
                }
                resumeActions.clear()
            }
        }
    }
}
