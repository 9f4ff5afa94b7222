/*
 * Forwards each analytics event, by name and bundle, to the Firebase Analytics instance obtained
 * once from the context passed in.
 */
package com.cleversolutions.internal

import android.content.Context
import android.os.Bundle
import com.cleversolutions.basement.CasAnalytics
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseAnalyticsHandler(context: Context) : CasAnalytics.EventHandler {
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun onEvent(eventName: String, content: Bundle) {
        analytics.logEvent(eventName, content)
    }
}
