package com.cleversolutions.basement

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.ContextServiceHolder
import com.cleversolutions.internal.SdkManager
import com.cleversolutions.internal.display.FullscreenAdHandler
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Class for controlling the execution of tasks based on their time and thread.
 */
object TaskScheduler {

    /**
     * Both background threads are created and started when this object is first used, and are
     * never stopped.
     */
    private val workerThread = HandlerThread("CASHandler", 10)
    private val ioThread = HandlerThread("CASHandlerIO", 10)
    private val mainHandler: CallHandler
    private val workerHandler: CallHandler
    private val ioHandler: CallHandler
    private var manager: SdkManager? = null

    init {
        mainHandler = CallHandler(Looper.getMainLooper())
        workerThread.start()
        workerHandler = CallHandler(workerThread.looper)
        ioThread.start()
        ioHandler = CallHandler(ioThread.looper)
    }

    /**
     * @return `True` if the SDK manager is not created yet or it is ready
     */
    val isReady: Boolean
        get() = manager?.isReady() != false

    fun initialize(context: Context) {
        if (manager == null) {
            manager = SdkManager.SdkBuilder().build(context, ioHandler)
        }
    }

    /**
     * Method for run action on worker thread if not run on this thread initially.
     * Call immediately action if on worker thread or post it to the worker queue.
     */
    fun runOnWorker(action: Runnable) {
        // Compares the thread with the current one; a direct run swallows and logs errors just as
        // posted actions do.
        if (workerThread == Thread.currentThread()) {
            try {
                action.run()
            } catch (e: Throwable) {
                CasLog.error("Catch CallHandler:${e.javaClass.name}", e)
            }
        } else workerHandler.post(action)
    }

    /**
     * Method for call action on Main thread and return its result.
     * Execute action right now if called on Main thread,
     * else post it to Main thread and block the current thread [timeout] time or forever if it is zero.
     * @param timeout Maximum time in seconds to wait, where zero is mean forever.
     */
    @Throws(TimeoutException::class)
    fun <T> callOnMain(timeout: Long, action: Callable<T>): T {
        val mainHandler = mainHandler
        // On the main thread the action runs inline, because blocking there while waiting for
        // itself would deadlock.
        return if (mainHandler.looper.thread == Thread.currentThread()) {
            action.call()
        } else FutureTask(action).let { future ->
            mainHandler.post(future)
            // Waiting result from main thread with re-throws on current thread.
            // But not execute, because it already posted in main queue.
            if (timeout == 0L) future.get()
            else future.get(timeout, TimeUnit.SECONDS)
        }
    }

    fun postOnWorker(action: Runnable) {
        workerHandler.post(action)
    }

    fun postOnIo(action: Runnable) {
        ioHandler.post(action)
    }

    /**
     * @return `true` if the action was neither executed nor posted
     */
    fun readyOrPostpone(action: Runnable): Boolean {
        // Order matters: hand to the context holder while the app is paused, otherwise defer until a
        // fullscreen ad closes, otherwise retry on the worker after 2000 ms while the manager is
        // not ready.
        val holder = ContextServiceHolder
        return if (holder.isWaitingForResume()) {
            holder.run(action)
            false // Held until the app resumes
        } else if (FullscreenAdHandler.isShowing) {
            FullscreenAdHandler.addResumeAction(action)
            false // Posted as resume action
        } else if (manager?.isReady() == false) {
            scheduleOnWorker(2000L, action)
            false // Posted with delay
        } else true
    }

    /**
     * Method for run action on main thread if not run on this thread initially.
     * Call immediately action if on main thread or post it to the main queue.
     */
    fun runOnMain(action: Runnable) {
        val mainHandler = mainHandler
        if (mainHandler.looper.thread == Thread.currentThread()) {
            try {
                action.run()
            } catch (e: Throwable) {
                CasLog.error("Catch CallHandler:${e.javaClass.name}", e)
            }
        } else mainHandler.post(action)
    }

    /**
     * Method for schedule work in worker thread in background.
     * @param delay Time in milliseconds to delay run action.
     *              Zero mean need immediate run on worker.
     * @return [ScheduledTask] or `null` if delay zero.
     */
    fun scheduleOnWorker(delay: Long, action: Runnable): ScheduledTask? {
        // A zero delay posts at once and returns no handle, so the action cannot be cancelled.
        if (delay == 0L) {
            workerHandler.post(action)
            return null
        }
        val workerHandler = workerHandler
        return DelayedTask(action, workerHandler).apply {
            workerHandler.postDelayed(this, delay)
        }
    }

    /**
     * Method for schedule work in io thread in background.
     * @param delay Time in milliseconds to delay run action.
     * @return [ScheduledTask] to control the execution of action.
     */
    fun scheduleOnIo(delay: Long, action: Runnable): ScheduledTask {
        val ioHandler = ioHandler
        return DelayedTask(action, ioHandler).apply {
            ioHandler.postDelayed(this, delay)
        }
    }

    /**
     * Method for schedule work in main thread.
     * @param delay Time in milliseconds to delay run action.
     *              Less than 1 mean need immediate run on main thread if not run on this thread initially.
     * @return [ScheduledTask] or `null` if delay less than 1.
     */
    fun scheduleOnMain(delay: Long, action: Runnable): ScheduledTask? {
        // Any delay below 1, including negative values, runs inline on the main thread when
        // already there.
        if (delay < 1L) {
            runOnMain(action)
            return null
        }
        val mainHandler = mainHandler
        return DelayedTask(action, mainHandler).apply {
            mainHandler.postDelayed(this, delay)
        }
    }

    /**
     * Binds the task to the worker handler before posting, so a later cancel removes it from that
     * queue.
     */
    fun scheduleOnWorker(delay: Long, job: ScheduledTask) {
        job.setHandler(workerHandler)
        workerHandler.postDelayed(job, delay)
    }

    /**
     * Method for schedule repeating work in main thread.
     * @param interval Time in milliseconds to repeat run action.
     *                 Zero mean will repeat immediate and this can cause FREZE
     * @param action Will be called by interval. If return `true` continue this call.
     *                            If return `false` this task will be stopped.
     * @return [ScheduledTask] to control the execution of actions.
     */
    fun scheduleRepeating(interval: Long, action: () -> Boolean): ScheduledTask =
        RepeatingTask(interval, action, mainHandler).apply { schedule() }

    /**
     * The class that will handle the repeat of a specific action.
     * Allows to cancel this repetition with [cancel] method.
     */
    private class RepeatingTask(
        private val interval: Long,
        private val work: () -> Boolean,
        private var handler: Handler?
    ) : ScheduledTask {

        private val active = AtomicBoolean(true)

        override fun setHandler(handler: Handler) {
            this.handler = handler
        }

        override val isActive: Boolean
            get() = active.get()

        override fun cancel() {
            // getAndSet makes cancel idempotent: only the first call removes pending callbacks.
            if (active.getAndSet(false))
                handler?.removeCallbacks(this)
        }

        fun schedule() {
            val handler = handler
            // postDelayed returns false when the looper is quitting; the task then marks itself
            // inactive instead of looping.
            if (handler == null || handler.postDelayed(this, interval)) return
            CasLog.error("CallHandler repeating invalid POST")
            active.set(false)
        }

        override fun run() {
            if (active.get()) {
                // Reschedules only after the work returns true, so each interval is measured from
                // the end of the previous run.
                if (work()) schedule()
                else active.set(false)
            }
        }
    }

    /**
     * The class that will controlling the execution of a specific action.
     * Allows to cancel this execution with [cancel] method.
     */
    private class DelayedTask(
        private val action: Runnable,
        private var handler: Handler?
    ) : ScheduledTask {
        private val active = AtomicBoolean(true)

        override fun setHandler(handler: Handler) {
            this.handler = handler
        }

        override val isActive: Boolean
            get() = active.get()

        override fun cancel() {
            if (active.getAndSet(false))
                handler?.removeCallbacks(this)
        }

        override fun run() {
            // getAndSet makes the action run at most once and stops it after cancel, even if the
            // callback is already dispatched.
            if (active.getAndSet(false)) action.run()
        }
    }

    /**
     * [Handler] that catches and logs errors thrown while dispatching messages.
     */
    private class CallHandler(
        looper: Looper
    ) : Handler(looper) {
        /**
         * Exceptions from any posted message are logged and swallowed so that a failing task
         * cannot end the looper thread.
         */
        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Throwable) {
                CasLog.error("Catch CallHandler:${e.javaClass.name}", e)
            }
        }
    }
}
