package com.cleversolutions.adapters.fairbid

/**
 * Wraps a function as a Runnable, calling the callback once each time it runs.
 */
internal class InterstitialRetryTask(private val callback: () -> Unit) : Runnable {
    override fun run() = callback()
}
