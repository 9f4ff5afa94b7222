/*
 * Holds one app's mediation settings as read from a settings JSON. fromJson builds a fresh
 * instance and fills every field except actual from the key of the same name. It uses opt reads,
 * so a missing key yields a default instead of an exception. Waterfall arrays hold indices into
 * providers, and each format has its own eCPM array.
 */
package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.MediationInfoData
import org.json.JSONArray
import org.json.JSONObject

/**
 * The mediation settings of an app: its networks and the waterfalls of each format as indices
 * into providers, with the eCPM of each provider.
 */
class AdsSettingsData {
    var actual = false
    var providers: List<MediationInfoData?> = emptyList()
    var banner = IntArray(0)
    var interstitial = IntArray(0)
    var rewarded = IntArray(0)
    var bEcpm = FloatArray(0)
    var iEcpm = FloatArray(0)
    var rEcpm = FloatArray(0)
    var banner_refresh = 0
    /**
     * Starts at -1; fromJson keeps it when inter_delay is absent, while cancelNetLvl, collectLvl
     * and sdkVersion fall to 0.
     */
    var inter_delay = -1
    var privacy: String? = null
    var cancelNetLvl = 0
    var collectLvl = 0
    var waterfallName: String? = null
    var sdkVersion = 0
    var userIP: String? = null
    var appName: String? = null
    var appCategories: String? = null
    var blockedAdCategories: String? = null
    var applovin_app_id: String? = null
    var admob_app_id: String? = null
    var ironsource_app_id: String? = null

    companion object {
        /**
         * Reads the settings JSON: each field under its own name, providers as objects with net,
         * label, settings and lvl, the waterfalls and eCPMs as arrays.
         */
        fun fromJson(json: JSONObject) = AdsSettingsData().apply {
            val list = json.optJSONArray("providers") ?: JSONArray()
            // One entry per array slot: a slot that is not an object becomes null, so waterfall
            // indices still match providers, e.g. [obj, 5, obj] gives [info, null, info].
            providers = (0 until list.length()).map { i ->
                list.optJSONObject(i)?.let {
                    MediationInfoData(it.optString("net"), it.optString("label"), it.optString("settings"), it.optInt("lvl"))
                }
            }
            banner = ints(json, "banner")
            interstitial = ints(json, "interstitial")
            rewarded = ints(json, "rewarded")
            bEcpm = floats(json, "bEcpm")
            iEcpm = floats(json, "iEcpm")
            rEcpm = floats(json, "rEcpm")
            banner_refresh = json.optInt("banner_refresh", banner_refresh)
            inter_delay = json.optInt("inter_delay", inter_delay)
            cancelNetLvl = json.optInt("cancelNetLvl")
            collectLvl = json.optInt("collectLvl")
            sdkVersion = json.optInt("sdkVersion")
            privacy = text(json, "privacy")
            waterfallName = text(json, "waterfallName")
            userIP = text(json, "userIP")
            appName = text(json, "appName")
            appCategories = text(json, "appCategories")
            blockedAdCategories = text(json, "blockedAdCategories")
            applovin_app_id = text(json, "applovin_app_id")
            admob_app_id = text(json, "admob_app_id")
            ironsource_app_id = text(json, "ironsource_app_id")
        }

        /**
         * Null only when the key is absent, so a missing value stays distinct from a present one.
         */
        private fun text(json: JSONObject, name: String) = if (json.has(name)) json.optString(name) else null

        private fun ints(json: JSONObject, name: String): IntArray {
            val array = json.optJSONArray(name) ?: return IntArray(0)
            // Slots that are not numbers become 0, e.g. [3, "x", 1] gives [3, 0, 1].
            return IntArray(array.length()) { array.optInt(it) }
        }

        private fun floats(json: JSONObject, name: String): FloatArray {
            val array = json.optJSONArray(name) ?: return FloatArray(0)
            // Unlike ints, a slot that is not a number reads as NaN, the default of optDouble,
            // e.g. [1.5, "x"] gives [1.5, NaN].
            return FloatArray(array.length()) { array.optDouble(it).toFloat() }
        }
    }
}
