package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.mediation.AdManagerImpl
import java.lang.ref.WeakReference

/**
 * Holds the host's context provider, follows the app's activities to know when it is paused, and
 * keeps the work postponed while paused until it resumes.
 */
internal object ContextServiceHolder : ContextService, Application.ActivityLifecycleCallbacks {
    private var provider: ContextProvider? = null
    private var lastActivity = WeakReference<Activity>(null)
    private var registered: Application? = null
    private val pending = ArrayList<Runnable>()

    @Volatile
    override var isPaused = false
        private set

    var adManager: AdManager? = null
        private set

    override val contextOrNull: Context?
        get() = provider?.contextOrNull ?: lastActivity.get()

    override val activityOrNull: Activity?
        get() = provider?.activityOrNull ?: lastActivity.get()

    /**
     * The host starts the SDK in the foreground, so a new provider is taken as resumed.
     */
    fun setProvider(value: ContextProvider) {
        provider = value
        isPaused = false
        val app = value.contextOrNull?.applicationContext as? Application ?: return
        // Registering only for a new Application keeps lifecycle callbacks from arriving twice.
        if (registered != app) {
            registered?.unregisterActivityLifecycleCallbacks(this)
            app.registerActivityLifecycleCallbacks(this)
            registered = app
        }
    }

    override fun isWaitingForResume(): Boolean = isPaused

    override fun addManager(manager: AdManagerImpl) {
        adManager = manager
    }

    /**
     * Keeps the action until the app resumes, then posts it to the worker.
     */
    fun run(action: Runnable) {
        synchronized(pending) { pending.add(action) }
        // When not paused the action is posted at once, along with any still queued.
        if (!isPaused) flush()
    }

    private fun flush() {
        // Copied and cleared under the lock, then posted outside it.
        val actions = synchronized(pending) { pending.toList().also { pending.clear() } }
        actions.forEach { TaskScheduler.postOnWorker(it) }
    }

    override fun onActivityResumed(activity: Activity) {
        lastActivity = WeakReference(activity)
        // Cleared before flush, so actions queued afterwards also post at once.
        isPaused = false
        flush()
    }

    override fun onActivityPaused(activity: Activity) {
        // lastActivity is kept, so contextOrNull still answers while paused.
        isPaused = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        lastActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
