/*
 * Routes loaded banner ads from a mediation waterfall to banner views of one ad size. A view that
 * asks for an ad while none is ready is held by weak reference in `loadQueue`, and a new request
 * is started. When `cancelRequest` runs, the first live matching queued view gets the best
 * complete agent. When `onLoadFailed` runs, every matching view gets either a `LastPageAd`
 * fallback or a load error. Views that were collected, or whose size or manager no longer match,
 * are dropped from the queue whenever it is walked. Every display goes through `showBanner`, which
 * wraps the agent and hands it to the view on the main thread.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.BannerViewImpl
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.display.BannerAgentWrapper
import com.cleversolutions.lastpagead.LastPageAd
import java.lang.ref.WeakReference
import java.util.LinkedList

/**
 * Each instance serves only `adSize`, and only views whose manager is `hub`. Views of another size
 * or manager are refused by `loadBanner` and dropped from the queue elsewhere.
 */
internal class BannerMediation(
    type: AdType,
    parent: AdManagerImpl,
    waterfallData: IntArray,
    val adSize: AdSize
) : AdRequest(type, parent, waterfallData, adSize) {
    /**
     * Banner views waiting for a loaded ad.
     */
    private val loadQueue = LinkedList<WeakReference<BannerViewImpl>>()

    /**
     * A request is started only while some view is waiting, so no banner is loaded with nothing to
     * show it in.
     */
    override fun requestIfIdle() {
        if (loadQueue.isNotEmpty()) {
            requestAd()
        }
    }

    override fun onLoadFailed(error: String) {
        super.onLoadFailed(error)
        val lastPageAd = hub.getLastPageAd()
        val loadError = AdError(3, error)
        // Matching views are not removed here, so they stay queued and a later successful load can
        // still reach them.
        val iterator = loadQueue.iterator()
        while (iterator.hasNext()) {
            val banner = iterator.next().get()
            if (banner == null || banner.size != adSize || banner.manager != hub) {
                iterator.remove()
                continue
            }
            if (lastPageAd == null) {
                banner.notifyLoadError(loadError)
            } else {
                showBanner(
                    LastPageAd(banner.context, lastPageAd, waterfall, banner.size),
                    banner, false
                )
            }
        }
    }

    override fun cancelRequest() {
        super.cancelRequest()
        // Show the loaded ad in the first waiting banner of matching size
        var next = loadQueue.poll()
        // `poll` removes the head on every step, so stale entries are discarded and the view that
        // gets served leaves the queue too.
        while (next != null) {
            val banner = next.get()
            if (banner == null || banner.size != adSize || banner.manager != hub) {
                next = loadQueue.poll()
                continue
            }
            val agent = getBestAd(complete = true)
            if (agent != null) {
                showBanner(agent as BannerMediationAgent, banner, true)
            } else {
                logWarning("Loaded invalid banner")
            }
            // Only one view is served per load. The rest stay queued, and `showBanner` with
            // `viaQueue` true posts another request if any remain.
            return
        }
        logDebug("Loaded but listener of Banner Container is not found")
    }

    override fun attachAgent(manager: AdRequest) {
        // Waiting views are moved from another `BannerMediation` through `loadBanner`, which
        // checks their size and manager again. Views that fail the checks are not re-queued here,
        // and the old queue is emptied afterwards.
        if (manager is BannerMediation) {
            // Try load old Ad Requests that have not been processed yet
            manager.loadQueue.forEach {
                val banner = it.get()
                if (banner != null) {
                    loadBanner(banner)
                }
            }
            // Clear old Ad Requests
            manager.loadQueue.clear()
        }
    }

    /**
     * Views whose current size equals `newSize` are notified on the main thread and leave the
     * queue; others keep waiting. For example, with queued views of sizes A and B and `newSize` B,
     * only the B view is notified and removed.
     */
    fun notifySizeChanged(newSize: AdSize) {
        val iterator = loadQueue.iterator()
        while (iterator.hasNext()) {
            val banner = iterator.next().get()
            if (banner == null) {
                iterator.remove()
                continue
            }
            if (banner.size == newSize) {
                TaskScheduler.runOnMain {
                    banner.onSizeChanged()
                }
                iterator.remove()
            }
        }
    }

    fun loadBanner(container: BannerViewImpl) {
        // Clear old requests
        val iterator = loadQueue.iterator()
        while (iterator.hasNext()) {
            val banner = iterator.next().get()
            // Removing the container itself keeps it from appearing twice, since it may be queued
            // again below.
            if (banner == null || banner == container) {
                iterator.remove()
            }
        }

        if (container.size != adSize) {
            logWarning("Try load not match ad size")
            return
        }
        if (container.manager != hub) {
            logWarning("Try load not match mediation manager")
            return
        }
        // While the Banner type is disabled, the view is still queued, so it can be served once a
        // later request loads, and it is told about the error right away.
        if (!hub.isTypeEnabled(AdType.Banner)) {
            logWarning("Load Banner Ad canceled. Banner placement is disabled.")
            loadQueue.add(WeakReference(container))
            container.notifyLoadError(AdError(1, "Banner placement is disabled"))
            return
        }

        // A ready agent is shown at once. If showing it throws, the code falls through and the
        // view is queued as if no ad were ready.
        val agent = getBestAd(complete = true)
        if (agent != null) {
            try {
                showBanner(agent as BannerMediationAgent, container, false)
                return
            } catch (th: Throwable) {
                CasLog.e("Catch Banner impression error:" + th.javaClass.name, th)
            }
        }

        // Ads not currently available, Add to queue
        loadQueue.add(WeakReference(container))
        // The fallback is used only for a view that has no ad yet. Passing `viaQueue` true makes
        // `showBanner` post the request, since this container is now queued and the return skips
        // `requestAd` below.
        if (!container.hasAd()) {
            try {
                val lastPageAd = hub.getLastPageAd()
                if (lastPageAd != null) {
                    showBanner(
                        LastPageAd(container.context, lastPageAd, waterfall, container.size),
                        container, true
                    )
                    return
                }
            } catch (th: Throwable) {
                CasLog.e("Catch Banner LastPage impression error:" + th.javaClass.name, th)
            }
        }
        requestAd()
    }

    override val typeName: String
        get() = "Banner$adSize"

    /**
     * `viaQueue` marks a display that should be followed by a new request for the views still
     * waiting. On a missing view or a failure on the main thread, the banner's own `loadAd` is
     * called instead.
     */
    private fun showBanner(
        agent: BannerMediationAgent, banner: BannerViewImpl,
        viaQueue: Boolean
    ) {
        // Check if view is Not Null
        if (agent.adView == null) {
            agent.logError("Show failed: view is Null")
            banner.loadAd()
            return
        }

        // Show loaded Ad
        val adWrapper = BannerAgentWrapper(agent, this, null)
        // The content listener is set before the view receives the wrapper.
        agent.setContentListener(adWrapper)
        TaskScheduler.runOnMain {
            try {
                banner.onWrapperReady(adWrapper)
                if (viaQueue) {
                    if (loadQueue.isEmpty()) return@runOnMain
                    TaskScheduler.postOnWorker {
                        requestAd()
                    }
                }
            } catch (th: Throwable) {
                logWarning("Show failed: $th")
                banner.loadAd()
            }
        }
    }
}
