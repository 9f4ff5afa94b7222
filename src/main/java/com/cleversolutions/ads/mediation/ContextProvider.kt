/*
 * Implementers supply only the nullable context and activity; the non-null accessors throw
 * ActivityNotFoundException when those are missing.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context

interface ContextProvider {
    val application: Application
        get() {
            val ctx = context
            // An Application context is returned directly; otherwise the activity's application is
            // used, which throws when there is no activity.
            return if (ctx is Application) ctx
            else activity.application
        }
    val context: Context
        get() = contextOrNull ?: throw ActivityNotFoundException()
    val contextOrNull: Context?
    val activity: Activity
        get() = activityOrNull ?: throw ActivityNotFoundException()
    val activityOrNull: Activity?
}
