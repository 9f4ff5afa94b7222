/*
 * Network adapter for Audience Network. It reads app, platform and placement IDs from the
 * mediation settings, sets the SDK's privacy flags, starts the SDK, and makes bidders or plain
 * agents for each ad type. prepareSettings fills appID, platformId and zones; initMain needs a
 * nonempty zones set; initBidding needs both IDs. Demo settings use placeholder IDs and turn
 * bidding off. Plain agents get a null bid, while FacebookBidder gives its agents the bid
 * response.
 */
package com.cleversolutions.adapters.audiencenet

import a.a.h
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import org.json.JSONObject
import java.util.HashSet

class FacebookAdapter : AdNetworkBase("Facebook"), AudienceNetworkAds.InitListener {

    /**
     * Holds every nonempty placement ID from the six settings keys, RTB and plain alike; the set
     * removes duplicates.
     */
    private val zones = HashSet<String>()
    private var platformId = ""

    private fun addZone(settings: JSONObject, key: String) {
        val id = settings.optString(key, "")
        // A missing or empty key adds nothing, so settings without any of the six keys leave zones
        // empty and initMain then fails.
        if (id.isNotEmpty()) zones.add(id)
    }

    override fun getRequiredVersion(): String = "6.7.0"

    override fun getVersionAndVerify(): String {
        return getConstValue("com.facebook.ads.BuildConfig", "VERSION_NAME")
    }

    override fun getVerifyError(): String {
        // An empty string means no verify error.
        if (zones.isEmpty()) return "Have no zones"
        return ""
    }

    override fun prepareSettings(info: MediationSettings) {
        // Demo mode sets placeholder IDs and returns before any settings are read.
        if (info.isDemo) {
            appID = "YOUR_APP_ID"
            platformId = appID
            zones.add("YOUR_PLACEMENT_ID")
            return
        }
        val json = info.readSettings()
        // Both IDs are read only while still empty, so a value set earlier is kept.
        if (appID.isEmpty()) appID = json.optString("appId")
        if (platformId.isEmpty()) platformId = json.optString("platformId")
        addZone(json, "banner_rtb")
        addZone(json, "inter_rtb")
        addZone(json, "reward_rtb")
        addZone(json, "banner_PlacementID")
        addZone(json, "inter_PlacementID")
        addZone(json, "reward_PlacementID")
    }

    override fun initBidding(
        adType: Int,
        info: MediationSettings,
        size: AdSize?
    ): BidItem? {
        if (info.isDemo) return null
        // Without both IDs, no ad type bids.
        if (appID.isEmpty() || platformId.isEmpty()) return null
        // adType 1 reads the banner RTB key, 2 the interstitial key and 4 the rewarded key; any
        // other type gets no bidder.
        val placement = when (adType) {
            1 -> info.getString("banner_rtb", "YOUR_BANNER_RTB_ID", "")
            2 -> info.getString("inter_rtb", "YOUR_INTER_RTB_ID", "")
            4 -> info.getString("reward_rtb", "YOUR_REWARD_RTB_ID", "")
            else -> return null
        }
        // An empty RTB placement also means no bidder for that type.
        if (placement.isEmpty()) return null
        return FacebookBidder(adType, info, appID, platformId, placement, size)
    }

    override fun initMain() {
        if (zones.isEmpty()) {
            onInitialized(false, "Have no zones")
            return
        }
        val context = contextService.context

        // ccpaStatus 0 leaves the SDK options as they are, 1 sets LDU with both numeric arguments
        // 0, and any other value sets an empty options array.
        when (settings.ccpaStatus) {
            0 -> {
            }
            // Limited Data Use
            1 -> AdSettings.setDataProcessingOptions(arrayOf("LDU"), 0, 0)
            else -> AdSettings.setDataProcessingOptions(arrayOf<String>())
        }
        // Mixed audience is set only when taggedAudience is 1; other values leave the SDK default.
        if (settings.taggedAudience == 1) {
            AdSettings.setMixedAudience(true)
        }

        // An SDK that is already started reports success at once; otherwise the result arrives
        // later through the InitResult callback below.
        if (AudienceNetworkAds.isInitialized(context)) {
            onInitialized(true, "")
        } else {
            AudienceNetworkAds.buildInitSettings(context)
                .withPlacementIds(h.a(zones))
                .withInitListener(this)
                .initialize()
        }
    }

    /**
     * Passes the SDK's success flag and message to the base onInitialized.
     */
    override fun onInitialized(result: AudienceNetworkAds.InitResult) =
        onInitialized(result.isSuccess, result.message)

    /**
     * Plain agents are made with a null bid, so they load without RTB data.
     */
    override fun initInterstitial(info: MediationSettings): MediationAgent
    = FacebookInterstitialAdapter(info.getString("inter_PlacementID", "YOUR_PLACEMENT_ID", null), null)

    override fun initRewarded(info: MediationSettings): MediationAgent
    = AudienceNetRewardedAd(info.getString("reward_PlacementID", "YOUR_PLACEMENT_ID", null), null)

    override fun initBanner(info: MediationSettings): BannerMediationAgent
    = FacebookBannerAdapter(info.getString("banner_PlacementID", "YOUR_PLACEMENT_ID", null), null)
}
