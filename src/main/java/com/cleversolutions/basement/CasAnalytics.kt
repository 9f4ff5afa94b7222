package com.cleversolutions.basement

import android.content.Context
import android.os.Bundle
import com.cleversolutions.internal.CasLog
import com.cleversolutions.internal.FirebaseAnalyticsHandler

/**
 * Class for colleting sdk analytics events
 */
object CasAnalytics {

    /**
     * [EventHandler] convert CAS analytics to Firebase
     */
    fun createFirebaseHandler(context: Context): EventHandler? {
        // Probing the class first lets a missing Firebase dependency fail here as a class lookup
        // error, before the handler class that uses it is loaded.
        return try {
            Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            FirebaseAnalyticsHandler(context)
        } catch (e: NoClassDefFoundError) {
            CasLog.sdkLog("Firebase Analytics Not Found.")
            null
        } catch (e: ClassNotFoundException) {
            CasLog.sdkLog("Firebase Analytics Not Found.")
            null
        } catch (e: Throwable) {
            CasLog.error("Catch Initialize Firebase Analytics error:${e.javaClass.name}", e)
            null
        }
    }

    /**
     * Specify an handler to send automatic SDK analytics events.
     * Set to `null` or do nothing to disable analytics sending.
     */
    var handler: EventHandler? = null

    internal fun logEvent(eventName: String, content: Bundle) {
        // A local copy keeps the null check and the call on the same handler.
        val handler = handler
        if (handler != null) handler.onEvent(eventName, content)
        else CasLog.sdkLog(
            "Analytics message [$eventName] was not sent. CASAnalytics.handler not specified."
        )
    }

    internal fun logFailure(ad: String, action: String, error: String) {
        // A local copy keeps the null check and the call on the same handler, even if the property
        // changes concurrently.
        val handler = handler
        if (handler == null) {
            CasLog.sdkLog("Analytics message [CAS_Fail] was not sent. CASAnalytics.handler not specified.")
            return
        }
        // Every failure event carries the keys "ad", "action" and "msg" under the fixed name
        // "CAS_Fail".
        val bundle = Bundle()
        bundle.putString("ad", ad)
        bundle.putString("action", action)
        bundle.putString("msg", error)
        handler.onEvent("CAS_Fail", bundle)
    }

    /**
     * Interface that should be implemented to send events from analytics
     */
    fun interface EventHandler {
        /**
         * Method for send analytics event
         */
        fun onEvent(eventName: String, content: Bundle)
    }
}
