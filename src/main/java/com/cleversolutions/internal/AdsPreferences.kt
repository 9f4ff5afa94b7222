package com.cleversolutions.internal

import android.content.Context
import android.content.SharedPreferences
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.AdManagerImpl
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The SDK's stored values and the timing of its requests.
 */
internal object AdsPreferences {

    /**
     * Delay before a failed load is requested again, in milliseconds.
     */
    const val loadRetryDelay = 10_000L

    /**
     * Prefix of the key that keeps an app key's last settings.
     */
    const val SETTINGS = "settings_"

    /**
     * Null until a context is available, so callers must allow for no storage.
     */
    fun getPreferences(): SharedPreferences? =
        ContextServiceHolder.contextOrNull?.getSharedPreferences("com.cleversolutions.ads", Context.MODE_PRIVATE)

    /**
     * A missing key or missing storage reads as an empty string.
     */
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

        /**
         * The settings request of an app key, on the server the builder parameter "settingsUrl"
         * names; without it there is no request and the current settings apply.
         */
        fun getSettingsUrl(managerId: String, enabledTypes: Int): String? {
            val server = MediationManager.settings?.get("settingsUrl") ?: return null
            // Example: id "a b" with interstitial and rewarded enabled gives ?id=a+b&types=6.
            return "$server?id=" + URLEncoder.encode(managerId, "UTF-8") + "&types=$enabledTypes&v=${AndroidAds.version}"
        }

        /**
         * Fetches the settings on the IO thread after delay ms and hands them to the manager,
         * keeping them for the next start. False when there is no network.
         */
        fun requestSettings(manager: AdManagerImpl, delay: Long, url: String): Boolean {
            // True only means the request was scheduled, not that it succeeded.
            if (!TaskScheduler.isReady) return false
            TaskScheduler.scheduleOnIo(delay) {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.connectTimeout = 10_000
                    connection.readTimeout = 10_000
                    // On a non-200 answer the stored settings and the manager stay as they were.
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        CasLog.w("Remote settings request failed: ${connection.responseCode}")
                        return@scheduleOnIo
                    }
                    val text = connection.inputStream.bufferedReader().use { it.readText() }
                    val data = AdsSettingsData.fromJson(JSONObject(text))
                    // Stored only after the body parsed, and before it is applied.
                    getPreferences()?.edit()?.putString(SETTINGS + manager.getManagerID(), text)?.apply()
                    manager.applySettings(data)
                } catch (e: Exception) {
                    CasLog.e("Remote settings request failed", e)
                } finally {
                    // Runs on every path, including the early return above.
                    connection.disconnect()
                }
            }
            return true
        }

        fun getDebugInfo(context: Context): String =
            "CAS ${AndroidAds.version} app ${context.packageName} adapters ${MediationManager.getAdapterMask()}" +
                    " privacy $privacy cancel level $cancelNetLevel"
    }
}
