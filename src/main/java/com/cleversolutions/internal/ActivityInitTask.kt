package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.mediation.ContextProvider

/**
 * Starts the SDK with the default settings for the given activity.
 */
internal class ActivityInitTask(private val host: Activity) : Runnable {
    override fun run() {
        InitBuilderImpl(null).start(object : ContextProvider {
            // The context is the application context; the activity itself is held as
            // activityOrNull.
            override val contextOrNull = host.applicationContext
            override val activityOrNull = host
        })
    }
}
