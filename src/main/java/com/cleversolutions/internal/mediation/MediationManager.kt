/*
 * Keeps one process-wide registry of network adapters, keyed by network name, and passes settings,
 * bidding, mute and debug changes to each adapter in it. Most entry points call loadAdapters when
 * the map is empty, so the map fills lazily, only once, in the order AdNetworks.getNetworks
 * returns. initSecondProcess notifies every adapter and then clears the map, so a later lookup
 * loads adapters again. Exceptions from any one adapter are caught and logged, so the loop still
 * reaches the rest.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import android.util.Log
import com.cleversolutions.adapters.AdapterRegistry
import com.cleversolutions.ads.AdNetworks
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.FallbackAdapter
import com.cleversolutions.internal.LogListener
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

internal object MediationManager {

    private var nativeDebugMode = false
    val isNativeDebugMode get() = nativeDebugMode

    var listener: LogListener? = null
    var settings: Map<String, String>? = null
    var testMode: Boolean? = null

    private val adapters = linkedMapOf<String, AdNetworkBase>()
    val lockedNets = mutableListOf<String>()
    var mediationId = ""
    val lastInterstitialCloseTime = AtomicLong(0L)

    /**
     * Does not call loadAdapters, so nothing is initialized if the map is still empty.
     */
    fun initEarlyAdapters() {
        adapters.forEach {
            if (it.value.isEarlyInit()) it.value.initialize()
        }
    }

    // One char per known network: '1' when a real adapter is loaded for it, else '0'.
    fun getAdapterMask(): String {
        if (adapters.isEmpty()) loadAdapters()
        return AdNetworks.getNetworks().map {
            val adapter = adapters[it]
            // A FallbackAdapter counts as missing. For networks [A, B, C] where only B has a real
            // adapter, the result is "010".
            if (adapter != null && adapter !is FallbackAdapter) '1' else '0'
        }.joinToString("")
    }

    fun hasAdapter(net: String) = getAdapter(net) != null

    fun loadAdapters() {
        // Loading happens only once. The map must be cleared, as initSecondProcess does, before
        // adapters can load again.
        if (adapters.isNotEmpty()) return
        // blockNets is split on single spaces and needs exact name matches. For example, "AdMob
        // MAX" blocks those two names only.
        val blackList = settings?.get("blockNets")?.split(' ')
        AdNetworks.getNetworks().forEach { net ->
            val message = try {
                // On success the lambda returns from forEach before the log line runs. A null from
                // isSdkAvailable also skips the network with no log.
                if (blackList != null && blackList.contains(net))
                    "Network in black list"
                else
                    AdapterRegistry.isSdkAvailable(net)?.let { available ->
                        if (!available) "SDK Not Found" else AdapterRegistry.createAdapter(net)?.let { adapter ->
                            adapters[net] = adapter
                            return@forEach
                        } ?: "Adapter Not Found"
                    } ?: return@forEach
            } catch (e: NoClassDefFoundError) {
                "SDK Not Found"
            } catch (e: ClassNotFoundException) {
                "Adapter Not Found"
            } catch (e: Throwable) {
                // Any other failure is reported by its exception text, and only when debug mode is
                // on.
                e.toString()
            }
            if (nativeDebugMode) Log.d("CAS", "Create [$net]: $message")
        }
    }

    fun muteAdSounds(mute: Boolean) {
        for ((_, adapter) in adapters) {
            try {
                // Adapters that are not yet initialized are skipped; continue leaves the try block
                // and moves to the next adapter.
                if (!adapter.isInitialized()) continue
                adapter.onMuteAdSoundsChanged(mute)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Build bidding request ${adapter.net}:${e.javaClass.name}", e)
            }
        }
    }

    fun applySettings(info: MediationInfoData, ads: AdsSettingsData, priceIndex: Int) {
        val adapter = getAdapter(info.net) ?: return
        // Only an empty appID is filled, so an ID already set on the adapter is kept. Networks not
        // listed keep an empty ID.
        if (adapter.appID.length == 0) {
            when (adapter.net) {
                "AppLovin", "MAX" -> ads.applovin_app_id
                "AdMob" -> ads.admob_app_id
                "IronSource" -> ads.ironsource_app_id
                else -> null
            }?.let { adapter.appID = it }
        }
        // Indices 0, 1 and 2 map to the bEcpm, iEcpm and rEcpm arrays and to the same slots in
        // adTypeECPM.
        applyEcpm(adapter, 0, ads, priceIndex)
        applyEcpm(adapter, 1, ads, priceIndex)
        applyEcpm(adapter, 2, ads, priceIndex)
        try {
            // Errors here are swallowed after the appID and eCPM values have already been applied.
            adapter.prepareSettings(info)
        } catch (e: Throwable) {
            if (nativeDebugMode) Log.d("CAS", "Apply settings [${info.identifier}] with error: $e")
        }
    }

    // Averages the new eCPM with the previous one when a previous value is set.
    private fun applyEcpm(adapter: AdNetworkBase, type: Int, ads: AdsSettingsData, priceIndex: Int) {
        val ecpm = when (type) {
            0 -> ads.bEcpm
            1 -> ads.iEcpm
            2 -> ads.rEcpm
            else -> return
        }
        // If priceIndex is out of range or the new value is not positive, the stored eCPM stays
        // unchanged.
        if (priceIndex < ecpm.size) {
            val newEcpm = ecpm[priceIndex]
            if (newEcpm > 0f) {
                val oldEcpm = adapter.adTypeECPM[type]
                adapter.adTypeECPM[type] = if (oldEcpm != 0f)
                    // For example, an old value of 2.0 and a new value of 4.0 give 3.0. An old
                    // value of 0 takes 4.0 directly.
                    0.5f * (oldEcpm + newEcpm)
                else newEcpm
            }
        }
    }

    fun getAdapter(net: String): AdNetworkBase? {
        if (adapters.isEmpty()) loadAdapters()
        return adapters[net]
    }

    fun buildBiddingRequest(settings: JSONObject, type: AdType): JSONObject {
        if (adapters.isEmpty()) loadAdapters()
        val adnets = JSONObject()
        for ((_, adapter) in adapters) {
            try {
                adapter.buildBiddingRequest(settings, type, adnets)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Build bidding request ${adapter.net}:${e.javaClass.name}", e)
            }
        }
        // When no adapter adds anything, an empty object is returned with no "adNetworks" wrapper.
        if (adnets.length() == 0) return adnets
        val result = JSONObject()
        result.put("adNetworks", adnets)
        return result
    }

    fun setNativeDebugMode(debug: Boolean) {
        // Repeating the current value does nothing, so the warning logs only on a real change.
        if (nativeDebugMode == debug) return
        Log.w("CAS", "Native debug mode changed to $debug")
        // The flag is set before adapters are told, so isNativeDebugMode already shows the new
        // value inside their callbacks.
        nativeDebugMode = debug
        for ((_, adapter) in adapters) {
            try {
                if (!adapter.isInitialized()) continue
                adapter.onDebugModeChanged(debug)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Build bidding request ${adapter.net}:${e.javaClass.name}", e)
            }
        }
    }

    fun initSecondProcess(context: Context) {
        if (adapters.isEmpty()) loadAdapters()
        for ((_, adapter) in adapters) {
            try {
                adapter.onInitSecondProcess(context)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Init second process ${adapter.net}:${e.javaClass.name}", e)
            }
        }
        // The map is cleared after every adapter is notified, so the next getAdapter or bidding
        // call reloads adapters.
        adapters.clear()
    }
}
