/*
 * Registers the myTarget network with the mediation layer and creates its agents. initMain applies
 * debug mode and privacy flags, starts the SDK and only then reads the bidder token used by bid
 * requests. prepareSettings and initBidding fill sspId and appID, which MyTargetBidding reads when
 * it builds a request. Plain agents get a slot ID from settings, while bid items are made only
 * when a positive RTB tag ID is configured.
 */
package com.cleversolutions.adapters.mytarget

import androidx.annotation.AnyThread
import androidx.annotation.Keep
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.my.target.common.MyTargetManager
import com.my.target.common.MyTargetPrivacy

@AnyThread
@Keep
internal class MyTargetProvider : AdNetworkBase("myTarget") {

    var bidderToken = ""
        private set
    var sspId = 129
        private set

    init {
        MyTargetManager()
    }

    override fun getVersionAndVerify(): String {
        return getConstValue("com.my.target.common.MyTargetVersion", "VERSION")
    }

    override fun getRequiredVersion(): String {
        return "5.14.1"
    }

    override fun initMain() {
        onDebugModeChanged(settings.debugMode)

        // MT_gdpr metadata takes precedence: "1" grants consent and any other value denies it.
        // Without it, userConsent 1 grants, other nonzero values deny and 0 leaves the SDK
        // untouched.
        val mtGDPR = getMetaData("MT_gdpr")
        if (mtGDPR != null) {
            MyTargetPrivacy.setUserConsent(mtGDPR == "1")
        } else if (settings.userConsent != 0) {
            MyTargetPrivacy.setUserConsent(
                settings.userConsent == 1
            )
        }

        // MT_ccpa "0" maps to consent true and any other value to false. Without it, ccpaStatus 2
        // gives true, other nonzero values give false and 0 sets nothing.
        val mtCCPA = getMetaData("MT_ccpa")
        if (mtCCPA != null) {
            MyTargetPrivacy.setCcpaUserConsent(mtCCPA == "0")
        } else if (settings.ccpaStatus != 0) {
            MyTargetPrivacy.setCcpaUserConsent(
                settings.ccpaStatus == 2
            )
        }

        // Set COPPA
        if (settings.taggedAudience != 0) {
            MyTargetPrivacy.setUserAgeRestricted(
                settings.taggedAudience == 1
            )
        }

        val context = contextService.context
        MyTargetManager.initSdk(context)
        // Read after initSdk; it stays an empty string until initMain runs.
        bidderToken = MyTargetManager.getBidderToken(context)
        onInitialized(true, "")
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        MyTargetManager.setDebugMode(enabled)
    }

    override fun prepareSettings(info: MediationSettings) {
        if (info.isDemo) return
        val json = info.readSettings()
        // Missing keys keep the current values, and demo settings never change them.
        sspId = json.optInt("sspId", sspId)
        appID = json.optString("appId", appID)
    }

    override fun initBanner(info: MediationSettings, size: AdSize): BannerMediationAgent {
        // Height 250 or more reads banner_MrecID and 90 to 249 reads banner_LeadID. A result of 0,
        // or any smaller banner, falls back to banner_SlotID.
        var slotId = when {
            size.height > 249 -> info.getInt("banner_MrecID", 64525, 0)
            size.height > 89 -> info.getInt("banner_LeadID", 81624, 0)
            else -> 0
        }
        if (slotId == 0){
            slotId = info.getInt("banner_SlotID", 7250, null)
        }
        return MyTargetBannerAdapter(slotId, null)
    }

    override fun initInterstitial(info: MediationSettings): MediationAgent {
        val slotId = info.getInt("inter_SlotID", 10138, null)
        return MyTargetInterstitialAdapter(slotId, null)
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        val slotId = info.getInt("reward_SlotID", 45101, null)
        return MyTargetRewardedAdapter(slotId, null)
    }

    override fun initBidding(
        format: Int,
        info: MediationSettings,
        adSize: AdSize?
    ): BidItem? {
        if (info.isDemo) return null
        val json = info.readSettings()
        val tagID = when (format) {
            2 -> json.optInt("inter_rtb")
            4 -> json.optInt("reward_rtb")
            1 -> when {
                adSize != null -> when {
                    adSize.height > 249 -> json.optInt("banner_rtbMREC")
                    adSize.height > 89 -> json.optInt("banner_rtbLEAD")
                    adSize.height > 49 -> json.optInt("banner_rtb")
                    else -> 0
                }
                else -> 0
            }
            else -> 0
        }
        // optInt yields 0 for a missing key, so a format or size without an RTB tag gets no bid
        // item.
        if (tagID < 1) return null
        if (appID == "") {
            appID = json.optInt(json.keys().next()).toString()
        }
        return MyTargetBidding(format, info, tagID, adSize, this)
    }
}
