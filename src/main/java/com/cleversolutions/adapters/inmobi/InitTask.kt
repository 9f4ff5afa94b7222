/*
 * Runnable that calls the given function, so TaskScheduler can run InMobiAdapter.invoke.
 */
package com.cleversolutions.adapters.inmobi

internal class InitTask(private val adapter: Function0<Unit>) : Runnable {
    override fun run() {
        adapter.invoke()
    }
}
