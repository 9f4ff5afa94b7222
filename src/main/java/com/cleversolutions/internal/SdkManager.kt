/*
 * Reads connectivity from the active network's connected flag. Instances come only from
 * SdkBuilder, which keeps the application context and ignores the handler.
 */
package com.cleversolutions.internal

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler

/**
 * Tells whether the device has a network connection.
 */
internal class SdkManager private constructor(private val context: Context) {

    fun isReady(): Boolean = try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        manager.activeNetworkInfo?.isConnected == true
    } catch (e: SecurityException) {
        true
    }

    class SdkBuilder {
        fun build(context: Context, handler: Handler): SdkManager = SdkManager(context.applicationContext)
    }
}
