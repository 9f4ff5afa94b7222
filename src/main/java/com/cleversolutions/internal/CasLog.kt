/*
 * Logs under one tag; debug lines appear only while MediationManager's debug mode is on, warnings
 * and errors unconditionally, and the extra names forward to d or e.
 */
package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.internal.mediation.MediationManager

internal object CasLog {
    private const val TAG = "CAS"

    fun d(message: String) {
        if (MediationManager.isNativeDebugMode) Log.d(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(message: String, t: Throwable? = null) {
        Log.e(TAG, message, t)
    }

    fun error(message: String, t: Throwable? = null) = e(message, t)

    fun logError(message: String, t: Throwable) = e(message, t)

    fun sdkLog(message: String) = d(message)
}
