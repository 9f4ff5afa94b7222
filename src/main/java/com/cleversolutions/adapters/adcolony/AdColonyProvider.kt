/*
 * Configures the SDK for this network and creates the agents and bid items for each ad type.
 * prepareSettings fills appID, the SSP and publisher ids, and the zone set that getVerifyError
 * checks and initMain passes to the SDK. initMain turns consent and audience settings into app
 * options and configures the SDK. It then waits for a callback that stores adcData for bid
 * requests before initialization finishes. The init methods build direct agents from the *_Id
 * keys, and initBidding builds AdColonyBidding from the *_rtb keys.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.m
import com.adcolony.sdk.n
import com.adcolony.sdk.o
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import org.json.JSONObject

class AdColonyProvider : AdNetworkBase("AdColony"), n {

    /**
     * A set, so a zone listed under several keys is registered only once.
     */
    private val zoneIds = HashSet<String>()

    var sspId = "YOUR_SSP_ID"
    private set
    var publisherId = "YOUR_PUBLISHER_ID"
    private set
    var adcData: String = ""

    override fun getRequiredVersion(): String{
        return ""
    }

    override fun getVersionAndVerify(): String {
        return "4.6.4"
    }

    /**
     * An empty string means the settings pass; appID is checked before the zones.
     */
    override fun getVerifyError(): String {
        return when {
            appID.isEmpty() -> "App Id is empty"
            zoneIds.isEmpty() -> "Have no zones"
            else -> ""
        }
    }

    override fun initMain() {
        val app = contextService.application
        val appOptions = com.adcolony.sdk.g()
        appOptions.a(isDemoAdMode)
        appOptions.c(true)

        // Optional metadata overrides: AC_MW counts as true only for the exact string 1, and
        // AC_store is passed through as given.
        getMetaData("AC_MW")?.also {
            appOptions.b(it == "1")
        }
        getMetaData("AC_store")?.also {
            appOptions.c(it)
        }
        if (getUserID().isNotEmpty()) appOptions.a(getUserID())
        val gdprMeta = getMetaData("AC_gdpr")
        // AC_gdpr metadata takes priority over settings. From settings, userConsent 0 sets no GDPR
        // option, 1 sends 1 and any other value sends 0.
        if (gdprMeta == null) {
            val gdprConsent = settings.userConsent
            if (gdprConsent != 0) {
                appOptions.a("GDPR", true)
                appOptions.a("GDPR", if (gdprConsent == 1) "1" else "0")
            }
        } else {
            appOptions.a("GDPR", true)
            appOptions.a("GDPR", gdprMeta)
        }
        val ccpaMeta = getMetaData("AC_ccpa")
        // From settings, ccpaStatus 0 sets nothing, 2 sends 1 and any other value sends 0. AC_ccpa
        // metadata, when present, replaces this mapping.
        if (ccpaMeta == null) {
            val ccpaConsent = settings.ccpaStatus
            if (ccpaConsent != 0) {
                appOptions.a("CCPA", true)
                appOptions.a("CCPA", if (ccpaConsent == 2) "1" else "0")
            }
        } else {
            appOptions.a("CCPA", true)
            appOptions.a("CCPA", if (ccpaMeta == "1") "0" else "1")
        }
        // taggedAudience 0 leaves COPPA unset; 1 sets it true and any other value sets it false.
        if (settings.taggedAudience != 0)
            appOptions.a("COPPA", settings.taggedAudience == 1)
        // Every collected zone id is passed at configuration. A false return marks initialization
        // as failed without waiting for the callback below.
        if (!com.adcolony.sdk.b.a(app, appOptions, appID, *zoneIds.toTypedArray())) {
            onInitialized(false, "Internal Error on Configuration")
            return
        }
        com.adcolony.sdk.b.a(object : o {
            override fun a(deviceActiveAdcData: String?) {
                if (deviceActiveAdcData != null) {
                    // Tabs, carriage returns and newlines are stripped because adcData is later
                    // placed inside a JSON string in the bid body, where raw control characters
                    // are not allowed. Initialization still completes through onInitializeDelayed
                    // when the data is null, which keeps the previous value.
                    adcData = deviceActiveAdcData.replace("[\\t\\n\\r]+".toRegex(), "")
                }
                onInitializeDelayed()
            }

            // The other callback counts as a configuration failure.
            override fun a() {
                onInitialized(false, "Internal Error on Configuration")
            }
        })
    }

    override fun prepareSettings(data: MediationSettings) {
        // Demo mode uses fixed ids. Otherwise each JSON value falls back to the field's current
        // value when its key is absent.
        if (data.isDemo) {
            appID = "YOUR_DEMO_APP_ID"
            zoneIds.add("YOUR_BANNER_ZONE_ID")
            zoneIds.add("YOUR_INTER_ZONE_ID")
            zoneIds.add("YOUR_REWARD_ZONE_ID")
        } else data.apply {
            val json = readSettings()
            appID = json.optString("appId", appID)
            sspId = json.optString("sspId", sspId)
            publisherId = json.optString("publisherId", publisherId)
            addZoneId(json, "banner_Id")
            addZoneId(json, "inter_Id")
            addZoneId(json, "reward_Id")
            addZoneId(json, "banner_rtb")
            addZoneId(json, "inter_rtb")
            addZoneId(json, "reward_rtb")
        }
    }

    private fun addZoneId(json: JSONObject, path: String) {
        val id = json.optString(path, "")
        // Missing or empty ids are skipped, so they never reach the zone set.
        if (id.isNotEmpty()) zoneIds.add(id)
    }

    /**
     * Direct agents get a null adm, so no creative attribute is set on their requests.
     */
    override fun initBanner(data: MediationSettings): BannerMediationAgent {
        return AdColonyBanner(
            data.getString("banner_Id", "YOUR_BANNER_ZONE_ID", null), null)
    }

    override fun initInterstitial(data: MediationSettings): MediationAgent {
        return AdColonyFullscreen(
            data.getString("inter_Id", "YOUR_INTER_ZONE_ID", null),
            false, null)
    }

    override fun initRewarded(data: MediationSettings): MediationAgent {
        return AdColonyFullscreen(
            data.getString("reward_Id", "YOUR_REWARD_ZONE_ID", null),
            true, null)
    }

    override fun initBidding(adType: Int, data: MediationSettings, size: AdSize?): BidItem? {
        // Returns null for demo mode, unknown ad types, an empty zone, or an empty sspId or appID;
        // only the last two cases log a warning.
        if (data.isDemo) return null
        val zoneId = when (adType) {
            2 -> data.getString("inter_rtb", "YOUR_INTER_ZONE_ID", "")
            4 -> data.getString("reward_rtb", "YOUR_REWARD_ZONE_ID", "")
            1 -> data.getString("banner_rtb", "YOUR_BANNER_ZONE_ID", "")
            else -> null
        }
        if (zoneId.isNullOrEmpty()) return null
        if (sspId.isEmpty()) {
            warning("Bidding: SSP ID is not configured properly")
            return null
        }
        if (appID.isEmpty()) {
            warning("Bidding: AppId is not configured properly")
            return null
        }
        return AdColonyBidding(adType, data, zoneId, this, size)
    }

    // AdColony interface

    override fun a(reward: m) {
    }
}
