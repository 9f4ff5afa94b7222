package com.cleversolutions.internal.mediation

import com.cleversolutions.internal.AdsPreferences
import kotlin.math.min

/**
 * The state codes are plain integers: 1 marks loading, 2 marks delayed, 0 is idle, and 5, 6, 7 and
 * 8 block loading.
 */
abstract class RetryState {

    var state = 0
    private var retryDelay = AdsPreferences.Timing.getInitialDelay()
    private var nextTime = 0L

    /**
     * After markLoading this is the time since the load; after a scheduled retry it is negative
     * until the retry time passes.
     */
    val elapsedTime
        get() = if (nextTime > 0) System.currentTimeMillis() - nextTime else 0L

    open fun markLoading() {
        state = 1
        nextTime = System.currentTimeMillis()
    }

    // A negative delay uses the growing retry delay (up a fifth each time, at most five minutes).
    open fun scheduleRetry(delayMillis: Long, state: Int) {
        if (delayMillis < 0) {
            this.state = state
            nextTime = System.currentTimeMillis() + retryDelay
            retryDelay = min(
                retryDelay + retryDelay / 5,
                300000L
            )
        } else if (delayMillis > 0) {
            this.state = state
            nextTime = System.currentTimeMillis() + delayMillis
        } else {
            this.state = 0
            nextTime = 0L
        }
    }

    open fun cancel() {
        // Only a delayNext wait is dropped; the wait from a retry stays in place after the state
        // is reset.
        if (state == 2) nextTime = 0L
        state = 0
    }

    open fun delayNext() {
        state = 2
        // Waits three times the current retry delay without growing it.
        nextTime = System.currentTimeMillis() + 3 * retryDelay
    }

    open fun canLoad(): Boolean = state != 8
            && state != 5
            && state != 6
            && state != 7
            && nextTime < System.currentTimeMillis()

}
