/*
 * A scheduled task that, when it runs, calls `delayNext` on a weakly held `RetryState`. `bindUnit`
 * marks the unit loading and binds it, and `schedule` queues this timer on the worker. The
 * scheduler supplies a `Handler` through `setHandler`, which `cancel` uses to remove pending runs.
 * Once the unit is collected or `cancel` is called, `isActive` is false and `run` does nothing.
 */
package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.basement.ScheduledTask
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.AdsPreferences
import java.lang.ref.WeakReference

internal class UnitTimer: ScheduledTask {
    private var unitRef: WeakReference<RetryState>? = null
    private var handler: Handler? = null

    override fun setHandler(handler: Handler) {
        this.handler = handler
    }

    fun getHandler(): Handler? {
        return handler
    }

    /**
     * The unit is marked loading before binding; only a weak reference is kept, so the timer
     * becomes inactive once the unit is collected.
     */
    fun bindUnit(unit: RetryState) {
        unit.markLoading()
        unitRef = WeakReference(unit)
    }

    override val isActive: Boolean get() {
        return unitRef?.get() != null
    }

    override fun cancel() {
        // The unit is dropped before the handler, so `isActive` becomes false even when no handler
        // was ever set.
        unitRef = null
        handler?.removeCallbacks(this)
        handler = null
    }

    fun isBound(unit: RetryState): Boolean {
        return unitRef?.get() == unit
    }

    override fun run() {
        unitRef?.get()?.delayNext()
    }

    fun schedule() {
        // The delay is a sixth of the configured interval, using integer division: an interval of
        // 60000 gives 10000, and 100 gives 16.
        TaskScheduler.scheduleOnWorker(AdsPreferences.Timing.getInterval().toLong() / 6, this)
    }
}
