/*
 * Read-only access to one network's configuration: its name, identifier, demo flag and raw JSON,
 * plus typed lookups that take a default and a nullable fallback.
 */
package com.cleversolutions.ads.mediation

import org.json.JSONException
import org.json.JSONObject

interface MediationSettings {
    val net: String
    val identifier: String
    val isDemo: Boolean

    fun readSettings(): JSONObject

    @Throws(JSONException::class)
    fun getLong(name: String, defValue: Long, fallback: Long?): Long

    fun getInt(name: String, defValue: Int, fallback: Int?): Int

    fun getString(name: String, defValue: String, fallback: String?): String
}
