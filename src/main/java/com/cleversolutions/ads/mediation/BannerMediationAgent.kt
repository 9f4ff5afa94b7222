/*
 * Adds banner behaviour on top of the mediation agent: an adaptive flag, a chosen size slot, a
 * visibility flag and layout parameters that centre the view at the current adSize. Loading
 * records whether the waterfall has reached its stop level, and selectBannerSize picks the largest
 * listed size that fits inside adSize, storing its index or queueing a wrong-size failure when
 * none fits. View removal runs on the main thread through agent actions, and show errors are
 * routed into the load-failure path.
 */
package com.cleversolutions.ads.mediation

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.waterfall.WaterfallRequest
import java.util.concurrent.atomic.AtomicBoolean

abstract class BannerMediationAgent @JvmOverloads constructor(private var adaptive: Boolean = true)
    : MediationAgent() {

    /**
     * View supplied by the subclass; while it is null, isLoaded is false and detachView does
     * nothing.
     */
    abstract val adView: View?

    private var viewInteractive = false
    /**
     * -1 means no size has been chosen yet; only selectBannerSize changes it.
     */
    private var sizeIndex = -1
    private val viewVisible = AtomicBoolean(false)
    var adSize: AdSize = AdSize.Banner

    /**
     * A banner counts as loaded only when the base rules agree and a view exists.
     */
    override val isLoaded: Boolean
        get() = super.isLoaded && adView != null

    override fun scheduleDispose() {}

    final override fun markLoading() {
        val manager = manager as? WaterfallRequest
        // Taken before the base markLoading runs; false whenever the manager is not a
        // WaterfallRequest.
        viewInteractive = manager != null && manager.reachedStopLevel()
        super.markLoading()
    }

    fun getVisibleState(): AtomicBoolean {
        return viewVisible
    }

    fun getSizeIndex(): Int {
        return sizeIndex
    }

    fun isBannerDisplayed(): Boolean {
        return viewInteractive
    }

    override fun onPrepare() {}

    fun isAdaptive(): Boolean {
        return adaptive
    }

    fun setAdaptive(value: Boolean) {
        adaptive = value
    }

    fun setVisible(value: Boolean) {
        viewVisible.set(value)
    }

    fun createLayoutParams(): RelativeLayout.LayoutParams {
        // Width and height come from adSize measured against the agent's context, and the view is
        // centred both ways in its RelativeLayout parent.
        return RelativeLayout.LayoutParams(adSize.getWidth(context), adSize.getHeight(context)).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        }
    }

    override fun showAd() {}

    override fun postShown() {}

    open fun onHidden() {
        logToManager("Hidden agent", true)
    }

    open fun reloadAd() {
        showAd()
    }

    /**
     * Banners turn a show error into a load failure with the default delay, instead of the base
     * class's show-failed action.
     */
    override fun onShowError(error: String) {
        postFailure(error)
    }

    override fun destroy() {
        super.destroy()
    }

    override fun destroyTarget(target: Any) {
        if (target is View) {
            val group = target.parent as? ViewGroup
            if (group != null) {
                group.removeView(target)
                logInfo("View removed from parent on Destroy")
            }
        }
    }

    fun detachView() {
        val view = adView
        if (view != null && view.parent != null)
            // Removal is queued for the main thread, and only when the view currently has a
            // parent.
            TaskScheduler.runOnMain(AgentAction(ACTION_DETACH_VIEW, view))
    }

    open fun hideAgent() {
        onHidden()
    }

    fun notifyWrongSize() {
        TaskScheduler.runOnWorker(AgentAction(ACTION_WRONG_SIZE))
    }

    fun hasSuitableSize(): Boolean {
        // Once an index is stored, later calls skip selection even if adSize has changed since.
        if (sizeIndex > -1) return true
        return selectBannerSize(Point(320, 50), Point(728, 90),
                Point(300, 250)) >= 0
    }

    fun selectBannerSize(vararg list: Point): Int {
        val settingSize = adSize
        var index = -1
        var outputSize: Point? = null
        for (i in list.indices) {
            val size = list[i]
            if (settingSize.width >= size.x && settingSize.height >= size.y) {
                // Ties in area go to the later candidate because of <=. Example: adSize 728x90
                // with the defaults gives 320x50 (area 16000), then 728x90 (area 65520, larger),
                // so index 1; 300x250 fails on height.
                if (outputSize == null || outputSize.x * outputSize.y <= size.x * size.y) {
                    index = i
                    outputSize = size
                }
            }
        }
        // With no fit, sizeIndex keeps its old value and a WrongSize failure is queued on a
        // worker.
        if (outputSize == null) notifyWrongSize()
        else sizeIndex = index
        return index
    }
}
