/*
 * Wraps one banner mediation agent so that its display events reach the app's AdCallback through
 * the shared AgentEventHandler logic. attachBanner moves the agent's view into a BannerViewImpl
 * container, reloads the agent and reports the show. hideBanner detaches it again, and destroy
 * clears every listener before tearing the agent down.
 */
package com.cleversolutions.internal.display

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.internal.BannerViewImpl
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.mediation.AdRequest
import com.cleversolutions.internal.mediation.MediationCallback

internal class BannerAgentWrapper(
    val agent: BannerMediationAgent,
    controller: AdRequest,
    callback: AdCallback?
) : AgentEventHandler(controller, callback) {

    /**
     * Both conditions must hold: an adaptive agent whose size is still AdSize.UNDEFINED counts as
     * unavailable.
     */
    val isAvailable: Boolean
        get() = agent.isAdaptive() && agent.adSize != AdSize.UNDEFINED

    val isPaused: Boolean
        get() = agent.getVisibleState().get()

    val isRunning: Boolean
        get() = agent.isBannerDisplayed()

    fun setAgentListener(listener: MediationCallback) {
        agent.setAgentListener(listener)
    }

    /**
     * Calls the callback directly on the calling thread, without the main-thread hop that dispatch
     * applies, and only logs any exception the app's callback throws.
     */
    fun notifyClosed() {
        try {
            callback?.onClosed()
        } catch (e: Throwable) {
            agent.logError("On banner closed: $e")
        }
    }

    /**
     * The callback and listeners are cleared before the agent is destroyed, so events raised while the agent
     * tears down reach nobody.
     */
    fun destroy() {
        callback = null
        dismissed = true
        agent.setAgentListener(null)
        agent.setContentListener(null)
        try {
            agent.destroy()
        } catch (e: Throwable) {
            agent.logError("Exception on destroy: $e")
        }
    }

    /**
     * The hide step and the removal step have separate try blocks, so the view is still removed
     * from the container even when hiding the agent throws.
     */
    fun hideBanner(container: BannerViewImpl) {
        try {
            agent.hideAgent()
            agent.adView?.visibility = View.GONE
        } catch (e: Throwable) {
            agent.logError("Exception on pause: $e")
        }
        try {
            container.removeView(agent.adView)
        } catch (e: Throwable) {
            agent.logError("Remove all View from container: $e")
        }
    }

    /**
     * Returns true at once, without a reload or a shown event, when the view already sits in this
     * container. Any failure, including a null adView, is logged and returns false.
     */
    fun attachBanner(target: BannerViewImpl): Boolean {
        try {
            val adView = agent.adView!!
            val parent = adView.parent
            if (parent != null) {
                if (parent == target) {
                    return true
                }
                // A view can have only one parent, so it is taken out of its old parent before it
                // is added to the target.
                try {
                    (parent as ViewGroup).removeView(adView)
                } catch (e: Throwable) {
                    CasLog.logError("Remove banner from parent", e)
                }
            }
            target.addView(adView)
            adView.visibility = View.VISIBLE
            agent.reloadAd()
            notifyShown(agent)
            return true
        } catch (e: Throwable) {
            agent.logError("Attach banner view: $e")
            return false
        }
    }

    fun logMessage(message: String) {
        agent.logToManager(message, false)
    }
}
