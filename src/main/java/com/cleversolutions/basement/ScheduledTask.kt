package com.cleversolutions.basement

import android.os.Handler

/**
 * Interface for controlling the execution of a task based on its time.
 * use [TaskScheduler.scheduleOnWorker], [TaskScheduler.scheduleOnMain] or [TaskScheduler.scheduleOnIo] method.
 */
interface ScheduledTask : Runnable {

    /**
     * Lets a task be rebound to the handler that posts it, so that cancel removes it from the
     * right queue.
     */
    fun setHandler(handler: Handler)

    /**
     * Check if task is active and not cancelled
     */
    val isActive: Boolean

    /**
     * Cancel task execution
     */
    fun cancel()
}
