/*
 * A RelativeLayout that hosts mediated banner ads. loadAd asks the ad manager for a banner, and
 * the result arrives through onWrapperReady, which attaches it while the view is shown. A
 * one-second repeating task then counts refreshCountdown down and reloads when it goes below zero.
 * The view lifecycle callbacks switch between tryShowAd and pauseImpression, and impressionActive
 * tells the timer whether to count. Loading mode 5 turns off the automatic loadAd calls in setup,
 * manager change, size change and tryShowAd.
 */
package com.cleversolutions.internal

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdPosition
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.android.R
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.basement.ScheduledTask
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.display.BannerAgentWrapper
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.AdManagerImpl
import com.cleversolutions.lastpagead.LastPageView
import java.lang.ref.WeakReference

open class BannerViewImpl : RelativeLayout, MediationCallback {

    /** The refresh interval in seconds. */
    open var refreshInterval: Int = -1
        get() {
            // A negative field only exists before the first assignment, because the setter never
            // stores a negative value. So the global refresh interval applies until a value is
            // set.
            return if (field < 0) {
                AndroidAds.settings.refreshInterval
            } else {
                field
            }
        }
        set(value) {
            // Any value below 6, negatives included, becomes 0. For example, 5 stores 0 and 30
            // stores 30. With 0, checkRefreshState stops the timer without calling loadAd.
            field = if (value < 6) 0 else value
        }

    /**
     * Position of Banner Ad on screen. It's Position.Center by default.
     */
    open var position: AdPosition = AdPosition.Center
        set(value) {
            // Undefined is ignored and keeps the previous position and gravity. Center and any
            // unlisted value map to Gravity.CENTER.
            if (value != AdPosition.Undefined) {
                field = value
                gravity =
                        when (value) {
                            AdPosition.TopCenter -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                            AdPosition.BottomCenter -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                            AdPosition.TopLeft -> Gravity.TOP or Gravity.START
                            AdPosition.TopRight -> Gravity.TOP or Gravity.END
                            AdPosition.BottomRight -> Gravity.BOTTOM or Gravity.END
                            AdPosition.BottomLeft -> Gravity.BOTTOM or Gravity.START
                            else -> Gravity.CENTER
                        }
            }
        }

    /**
     * Callback executed when the banner succeeds to load or fails to load an ad.
     */
    open var loadCallback: AdLoadCallback? = null

    /**
     * Callback executed when publisher will add specific events on top of default.
     *
     * @see [AdCallback]
     */
    open var contentCallback: AdCallback? = null
        set(value) {
            // The callback is forwarded to the current wrapper so an already loaded ad reports to
            // it. onWrapperReady passes it on to later wrappers.
            adWrapper?.callback = value
            field = value
        }

    private var adWrapper: BannerAgentWrapper? = null
    private var refreshTask: ScheduledTask? = null
    /**
     * The weak reference keeps the repeating task from holding the view. Once the view is
     * collected, the lambda returns false and the timer can stop.
     */
    private val canRefreshCheck: () -> Boolean = WeakReference(this).let { ref -> { ref.get()?.checkRefreshState() ?: false }}
    /**
     * Counted in seconds, one per timer tick. It is set from refreshInterval in onWrapperReady.
     */
    private var refreshCountdown: Int = -1
    /**
     * True only between a successful attachBanner and a pause or failure. The refresh countdown
     * advances only while it is set.
     */
    private var impressionActive = false

    private var adSize: AdSize? = null
    private var mediationManager: AdManagerImpl? = null

    open var manager: AdManager?
        get() {
            if (mediationManager == null) {
                // Resolved lazily. If the global manager is not an AdManagerImpl, this stays null.
                mediationManager = AndroidAds.manager as? AdManagerImpl
            }
            return mediationManager
        }
        set(value) {
            // Assigning the same manager does nothing. A manager that is not an AdManagerImpl is
            // stored as null, and loadAd will then report an error.
            if (mediationManager != value) {
                mediationManager = value as? AdManagerImpl
                // if current Ad is empty reload new else
                // check new manager and try to load ad
                if (adWrapper == null
                        && AndroidAds.settings.loadingMode != 5) {
                    loadAd()
                }
            }
        }

    /**
     *  Determine the size of the Banner Ad.
     *  Returns current size or the default value if no value is set.
     */
    open var size: AdSize
        get() {
            // The size is chosen in order: the explicit size, then the manager's current size,
            // then the default.
            return adSize ?: manager?.getCurrentAdType() ?: AdSize.default()
        }
        set(newValue) {
            // The new value is compared with the effective size before it is stored. A value equal
            // to what the manager already supplies is pinned as explicit without a reload.
            val changed = newValue != size
            adSize = newValue
            if (changed) {
                onSizeChanged()
            }
        }

    /**
     * Callback executed when publisher will add specific events on top of default.
     *
     * @see [AdCallback]
     */
    open var listener: AdCallback?
        get() = contentCallback
        set(value) {
            contentCallback = value
        }

    constructor(context: Context, manager: AdManager?) : super(context) {
        // If the inherited gravity is still START|TOP, it is replaced so the banner starts
        // centred, matching the default position.
        if (gravity == Gravity.START or Gravity.TOP) {
            gravity = Gravity.CENTER
        }
        mediationManager = manager as? AdManagerImpl
        setupView(context)
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        if (gravity == Gravity.START or Gravity.TOP) {
            gravity = Gravity.CENTER
        }
        if (attrs != null) {
            context.obtainStyledAttributes(
                            attrs,
                            R.styleable.CASBannerView,
                            defStyleAttr,
                            0)
                    .run {
                        // 0 means the attribute is absent. adSize then stays null and size follows
                        // the manager.
                        val sizeType = getInt(R.styleable.CASBannerView_bannerSize, 0)
                        recycle()
                        if (sizeType != 0) {
                            // Unknown codes also leave adSize null.
                            adSize =
                                    when (sizeType) {
                                        1 -> AdSize.smart(context)
                                        2 -> AdSize.Banner
                                        3 -> {
                                            // In the layout editor the fixed Banner size is used
                                            // instead of the adaptive one.
                                            if (isInEditMode) AdSize.Banner
                                            else AdSize.adaptive(context)
                                        }
                                        4 -> AdSize.MediumRectangle
                                        5 -> AdSize.Leaderboard
                                        else -> null
                                    }
                        }
                    }
        }
        setupView(context)
    }

    /** Shows a placeholder in edit mode, otherwise shows the current ad and loads a new one. */
    private fun setupView(context: Context) {
        if (isInEditMode) {
            addPlaceholderView(context, size)
        } else {
            if (isShown) {
                tryShowAd()
            }
            // Automatic loading is skipped in loading mode 5
            if (AndroidAds.settings.loadingMode != 5) {
                loadAd()
            }
        }
    }

    /**
     * Called once per second by the refresh task. Returning true keeps the timer counting, false
     * lets it stop. While the context service waits for the resume the countdown is frozen, and a paused
     * wrapper also skips the decrement.
     */
    private fun checkRefreshState(): Boolean {
        // While the context service waits for resume, the countdown is frozen but the timer keeps
        // running.
        if (ContextServiceHolder.isWaitingForResume()) {
            return true
        }

        // The comparison with false means a null manager does not count as disabled. A disabled
        // placement drops the ad and stops the timer.
        if (manager?.isTypeEnabled(AdType.Banner) == false) {
            impressionActive = false
            onAdFailed(AdError(1, "Banner placement is disabled"))
            return false
        }

        // Example: with an interval of 30 and a running wrapper, the countdown starts at 25. It
        // reaches 0 after 25 ticks and -1 on the 26th, which triggers the reload.
        return if (impressionActive) {
            adWrapper?.run {
                if (isPaused) {
                    // Banner paused skip ref countdown
                    return true
                }
            }
            // Count down to the next refresh
            if (--refreshCountdown < 0) {
                // Ad presented and time to update ad
                if (refreshInterval > 0) {
                    adWrapper?.logMessage("The impression is complete")
                    loadAd()
                }
                // Returning false stops the timer. loadAd also cancels it, and tryShowAd starts a
                // new one after the next attach.
                false
            } else {
                true
            }
        } else {
            false
        }
    }

    private fun pauseImpression() {
        // The guard makes repeated calls from detach and visibility changes hide and notify only
        // once.
        if (impressionActive) {
            impressionActive = false
            adWrapper?.run {
                // The wrapper is kept, so a later tryShowAd can reattach the same ad.
                hideBanner(this@BannerViewImpl)
                notifyClosed()
            }
        }
    }

    /** Shows the loaded ad if there is one, otherwise requests a new ad. */
    private fun tryShowAd() {
        // Ad can't be shown if placement disabled
        if (manager?.isTypeEnabled(AdType.Banner) == false) {
            Log.w("CAS", "Show Banner Ad canceled. Banner placement is disabled.")
            return
        }

        // Wait while the orientation change is settling
        if (checkOrientation(resources.configuration.orientation)) {
            return
        }

        val wrapper = adWrapper
        // Is any saved ad to render
        if (wrapper != null) {
            // If attaching fails, impressionActive and the timer are left unchanged.
            if (wrapper.attachBanner(this)) {
                impressionActive = true
                // The refresh timer only runs for wrappers whose isAvailable is true.
                if (!wrapper.isAvailable) {
                    // stop the refresh timer for creatives without refresh
                    refreshTask?.cancel()
                    refreshTask = null
                } else {
                    // The check also covers a null task, and it prevents a second timer on
                    // repeated shows.
                    if (refreshTask?.isActive != true) {
                        // start the refresh timer once
                        refreshTask =
                                TaskScheduler.scheduleRepeating(1000L, canRefreshCheck)
                    }
                }
            }
        } else {
            if (AndroidAds.settings.loadingMode != 5) {
                loadAd()
            }
        }
    }

    internal fun onAdFailed(error: AdError) {
        // Nothing happens when no ad is held, so loadCallback is not told about failures in that
        // case. The field is cleared at once so hasAd turns false immediately, while cleanup runs
        // on the main thread.
        adWrapper?.let { ad ->
            adWrapper = null

            TaskScheduler.runOnMain {
                ad.hideBanner(this@BannerViewImpl)
                ad.notifyClosed()
                ad.destroy()
                loadCallback?.onFailed(error)
            }
        }
    }

    internal fun onWrapperReady(wrapper: BannerAgentWrapper) {
        adWrapper?.run {
            // A LastPageView wrapper never replaces a real ad. The incoming wrapper is neither
            // stored nor destroyed, and onLoaded is not called.
            if (wrapper.agent.adView is LastPageView && agent.adView !is LastPageView) {
                // Keep the current ad instead of a LastPageView fallback
                if (isShown) tryShowAd()
                return
            }
            // The previous ad is hidden and destroyed before the new one takes its place.
            hideBanner(this@BannerViewImpl)
            destroy()
        }
        adWrapper = wrapper
        wrapper.callback = contentCallback
        wrapper.setAgentListener(this)

        // For example, an interval of 30 with a running wrapper gives 25. An interval of 5 or less
        // is used unchanged, and 0 stops the timer on its first tick.
        refreshCountdown = refreshInterval
        if (refreshCountdown > 5 && wrapper.isRunning) {
            // Try refresh before expires in 5 seconds
            refreshCountdown -= 5
        }

        if (isShown) {
            tryShowAd()
        }
        // Exceptions thrown by the publisher callback are logged and swallowed, so the view state
        // stays consistent.
        try {
            loadCallback?.onLoaded()
        } catch (e: Throwable) {
            Log.e("CAS", "Catch On Banner ready:${e.javaClass.name}", e)
        }
    }

    open fun hasAd(): Boolean {
        return adWrapper != null
    }

    open fun loadAd() {
        val manager = manager
        // The refresh timer is cancelled before requesting, so the countdown cannot trigger a
        // second load while this one runs.
        if (manager is AdManagerImpl) {
            refreshTask?.cancel()
            refreshTask = null
            manager.showBanner(this)
        } else {
            Log.e("CAS", "Load ad ignored because CAS are not initialized yet")
            notifyLoadError(AdError(1, "CAS are not initialized yet"))
        }
    }

    internal fun notifyLoadError(error: AdError) {
        // The error is posted to the main thread. Nothing happens without a callback.
        loadCallback?.let {
            TaskScheduler.runOnMain {
                it.onFailed(error)
            }
        }
    }

    /** Removes the current ad and loads a new one. */
    fun onSizeChanged() {
        // Error code 101 drops and destroys the current ad before the reload.
        onAdFailed(AdError(101, "Size changed"))
        if (AndroidAds.settings.loadingMode != 5) {
            loadAd()
        }
    }

    override fun onLoadSuccess(agent: MediationAgent) {
        // A countdown between 1 and 9 is pushed back to the full interval after a successful load.
        // For example, 7 becomes 30, so a just-loaded ad is not refreshed within seconds.
        if (refreshCountdown > 0 && refreshCountdown < 10) {
            refreshCountdown = refreshInterval
            agent.logInfo("The ad refresh interval has been reset")
        }
    }

    override fun onLoadFailed(agent: MediationAgent) {
        // The ended agent is detached so it sends nothing more. The ad is dropped and reloaded at
        // once, whatever the loading mode.
        agent.logInfo("The ad ended during visible")
        agent.setAgentListener(null)
        onAdFailed(AdError(3, "The ad has ended, the next ad is loading."))
        loadAd()
    }

    override fun onAttachedToWindow() {
        if (MediationManager.isNativeDebugMode) Log.v("CAS", "BannerView.onAttachedToWindow")
        super.onAttachedToWindow()
        if (isShown) {
            tryShowAd()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Orientation is only checked while an impression is active and the view itself is
        // visible.
        if (newConfig != null && impressionActive) {
            if (MediationManager.isNativeDebugMode) Log.v("CAS",
                    "BannerView.onConfigurationChanged $id to ${newConfig.orientation}")
            if (visibility == View.VISIBLE) {
                // The result is not needed here, because any delayed size update shows the ad
                // itself.
                checkOrientation(newConfig.orientation)
            }

        }
    }

    override fun onDetachedFromWindow() {
        if (MediationManager.isNativeDebugMode) Log.v("CAS", "BannerView.onDetachedFromWindow")
        super.onDetachedFromWindow()
        pauseImpression()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // isShown also requires every ancestor to be visible and the view to be attached.
        val isVisible = isShown
        if (MediationManager.isNativeDebugMode) Log.v("CAS", "BannerView.onVisibilityChanged $visibility isShown $isVisible")
        if (isVisible) {
            tryShowAd()
        } else {
            pauseImpression()
        }
    }

    override fun onWindowVisibilityChanged(windowVisibility: Int) {
        if (MediationManager.isNativeDebugMode) Log.v("CAS", "BannerView.onWindowVisibilityChanged $windowVisibility")
        super.onWindowVisibilityChanged(windowVisibility)
        // A visible window is not enough on its own; the view must also be shown, otherwise the
        // impression is paused.
        if (windowVisibility == View.VISIBLE && isShown) {
            tryShowAd()
        } else {
            pauseImpression()
        }
    }

    private fun addPlaceholderView(context: Context, bannerSize: AdSize) {
        TextView(context).run {
            setBackgroundColor(Color.rgb(0, 196, 147))
            setTextColor(Color.BLACK)
            text = "CAS Banner View"
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            // Full-width sizes take the display width in pixels. Other sizes take their own width.
            addView(this, if (bannerSize.isFullWidth) context.resources.displayMetrics.widthPixels else
                bannerSize.getWidth(context), bannerSize.getHeight(context))
        }
    }

    /**
     * Checking the current Screen orientation is supported by the Ad Size.
     * If not it waits 1 second and then updates the ad size.
     *
     * @param orientation Screen orientation
     * @return True if the orientation change is delayed
     */
    private fun checkOrientation(orientation: Int): Boolean {
        // A supported orientation needs no change, so the caller continues to show the ad.
        if (size.isOrientationSupported(orientation)) {
            return false
        }
        // While waiting for resume, no resize is scheduled and false lets the caller proceed.
        if (ContextServiceHolder.isWaitingForResume()) {
            return false
        }
        if (MediationManager.isNativeDebugMode) Log.d("CAS",
                "BannerView.orientation changed to $orientation waiting 1 sec")
        pauseImpression()
        // The weak reference lets the view be collected during the one-second delay, in which case
        // the update is skipped.
        val self = WeakReference(this)
        TaskScheduler.scheduleOnMain(1000L) {
            self.get()?.updateAdSize()
        }
        return true
    }

    private fun updateAdSize() {
        // The new size is always adaptive, whatever size type was chosen before.
        val adSize = AdSize.adaptive(context)
        // An explicit size goes through the size setter, which reloads only if the size differs.
        // Otherwise the manager's current size is updated and a reload follows.
        if (this.adSize != null) {
            size = adSize
        } else {
            manager?.run {
                if (getCurrentAdType() != adSize) {
                    setCurrentAdType(adSize)
                    onSizeChanged()
                }
            }
        }
        // The ad is re-shown after the resize, because checkOrientation paused the impression.
        if (isShown) {
            tryShowAd()
        }
    }
}
