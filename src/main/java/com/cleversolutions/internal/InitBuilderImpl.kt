/*
 * Chained setters collect the options and each returns the builder; start then writes them into
 * shared mediation state and builds the manager. start registers the context provider, hands the
 * parameter map and debug flag to MediationManager, and turns on test mode when the key equals
 * MediationInfoData.demoId. Outside test mode, the settings saved for that key are read from
 * preferences. In test mode, every known network gets a demo slot. An analytics handler is created
 * only if none was set earlier.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdNetworks
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.basement.CasAnalytics
import com.cleversolutions.internal.mediation.MediationInfoData
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.AdManagerImpl
import org.json.JSONObject

/**
 * Starts a manager for an app key. The key "DEMO" starts it in test mode, where every network
 * serves its demo ads.
 */
internal class InitBuilderImpl(private var appKey: String?) : AndroidAds.InitBuilder {
    private var listener: OnInitializationListener? = null
    private var debugMode = false
    private val parameters = HashMap<String, String>()

    override fun setInitializationListener(listener: OnInitializationListener) = apply { this.listener = listener }

    override fun setDebugMode(enabled: Boolean) = apply { debugMode = enabled }

    override fun setAgeLimit(ageLimit: Int) = setParameter("ageLimit", ageLimit.toString())

    override fun setParameter(key: String, value: String) = apply { parameters[key] = value }

    override fun setAppKey(appKey: String) = apply { this.appKey = appKey }

    override fun start(provider: ContextProvider): AdManager {
        ContextServiceHolder.setProvider(provider)
        MediationManager.settings = parameters
        MediationManager.setNativeDebugMode(debugMode)
        // A null key becomes an empty string, and that string is both the manager id and part of
        // the preferences key.
        val managerID = appKey.orEmpty()
        val testMode = managerID == MediationInfoData.demoId
        MediationManager.testMode = testMode
        val kept = if (testMode) "" else AdsPreferences.getString(AdsPreferences.SETTINGS + managerID)
        val data = if (kept.isEmpty()) AdsSettingsData() else AdsSettingsData.fromJson(JSONObject(kept)).apply { actual = true }
        if (testMode) {
            data.providers = AdNetworks.getNetworks().map { MediationInfoData(it, "", MediationInfoData.demoId) }
            // Each waterfall lists every provider index in order; with three networks, all three
            // formats get [0, 1, 2].
            data.interstitial = data.providers.indices.toList().toIntArray()
            data.rewarded = data.interstitial
            data.banner = data.interstitial
        }
        CasAnalytics.handler = CasAnalytics.handler ?: CasAnalytics.createFirebaseHandler(provider.context)
        return AdManagerImpl(managerID, data, 7, listener)
    }
}
