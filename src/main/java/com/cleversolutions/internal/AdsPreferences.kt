package com.cleversolutions.internal

import android.content.Context
import android.content.SharedPreferences
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.MediationManager2

/**
 * The SDK's stored values and the timing of its requests.
 */
internal object AdsPreferences {

    /**
     * Delay before a failed load is requested again, in milliseconds.
     */
    const val loadRetryDelay = 10_000L

    fun getPreferences(): SharedPreferences? =
        ContextServiceHolder.contextOrNull?.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)

    fun getString(key: String): String = getPreferences()?.getString(key, null).orEmpty()

    object Timing {
        private var privacy: String? = null
        private var cancelNetLevel = 0

        /**
         * The first retry delay of a failed unit, in milliseconds.
         */
        fun getInitialDelay(): Long = 10_000L

        /**
         * The request interval in milliseconds; a unit times out after a sixth of it.
         */
        fun getInterval(): Int = 60_000

        /**
         * Bit 0 set turns off the Android 8 ANR workaround.
         */
        fun getFlags(): Int = 0

        fun getString(key: String): String = AdsPreferences.getString(key)

        fun setPrivacy(value: String?) {
            privacy = value
        }

        fun setCancelNetLevel(level: Int) {
            cancelNetLevel = level
        }

        fun getSettingsUrl(managerId: String, enabledTypes: Int): String? = null

        fun requestSettings(manager: MediationManager2, delay: Long, url: String): Boolean = false

        fun getDebugInfo(context: Context): String =
            "CAS ${AndroidAds.version} app ${context.packageName} adapters ${MediationManager.getAdapterMask()}" +
                    " privacy $privacy cancel level $cancelNetLevel"
    }
}
