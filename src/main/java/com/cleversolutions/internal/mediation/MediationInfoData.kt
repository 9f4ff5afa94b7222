/*
 * Holds one network's mediation entry: network name, optional label, raw JSON settings string and
 * a level. The typed getters parse `settings` again on every call. They return the demo value when
 * `settings` equals `demoId`, treat zero or empty as missing and fall back to `default`, and throw
 * `Error("Empty ID")` when no default is given. Equality and hashing use only `net` and `label`.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationSettings
import org.json.JSONException
import org.json.JSONObject

class MediationInfoData(
    override var net: String = "",
    var label: String = "",
    var settings: String = "",
    var lvl: Int = 0
) : MediationSettings {

    override fun readSettings(): JSONObject {
        return JSONObject(settings)
    }

    /**
     * With `net` "x", an empty label gives "x", and label "b" gives "x_b".
     */
    override val identifier: String
        get() = if (label.isEmpty()) net else "${net}_$label"

    override val isDemo: Boolean
        get() {
        return settings == demoId
    }

    fun isBlocked(): Boolean {
        return false
    }

    @Throws(JSONException::class)
    override fun getLong(field: String, demo: Long, default: Long?): Long {
        if (isDemo) return demo
        // A missing field also reads as 0 from `optLong`. So both `{}` and `{"id":0}`, read with a
        // null default, end in `Error("Empty ID")`. A settings string that is not a JSON object
        // throws `JSONException`.
        return JSONObject(settings).optLong(field).takeIf { it != 0L }
            ?: default ?: throw Error("Empty ID")
    }

    override fun getInt(field: String, demo: Int, default: Int?): Int {
        if (isDemo) return demo
        return JSONObject(settings).optInt(field).takeIf { it != 0 }
            ?: default ?: throw Error("Empty ID")
    }

    override fun getString(field: String, demo: String, default: String?): String {
        if (isDemo) return demo
        return JSONObject(settings).optString(field).takeIf { it.isNotEmpty() }
            ?: default ?: throw Error("Empty ID")
    }

    override fun equals(other: Any?): Boolean {
        // `settings` and `lvl` are ignored, so two entries with the same name and label count as
        // equal even if their settings differ.
        return other is MediationInfoData && net == other.net && label == other.label
    }

    override fun hashCode(): Int = 31 * net.hashCode() + label.hashCode()

    override fun toString(): String {
        return if (settings.isEmpty()) "$identifier with no data" else "$identifier with $settings"
    }

    fun setLoadingModeDefault(loadingModeValue: Int) {

    }

    companion object {
        const val demoId = "DEMO"
    }
}
