/*
 * Configures and starts the Vungle SDK for the mediation layer, and creates ad agents and bid
 * items for its placements. prepareSettings fills appID, publisherId and endPointId from demo
 * values or stored settings. initMain builds VungleSettings from metadata and calls Vungle.init
 * with this adapter as the callback. onSuccess then applies privacy consent and reports
 * initialization after a delay, while onError reports failure. initBidding sets biddingStarted,
 * which initMain reads, so the wrapper info is registered only if a bid item was created before
 * initMain runs.
 */
package com.cleversolutions.adapters.vungle

import android.os.Build
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdNetworkBase
import com.cleversolutions.ads.mediation.BannerMediationAgent
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.vungle.warren.InitCallback
import com.vungle.warren.Plugin
import com.vungle.warren.Vungle
import com.vungle.warren.VungleApiClient
import com.vungle.warren.VungleSettings
import com.vungle.warren.error.VungleException

class VungleAdapter : AdNetworkBase("Vungle"), InitCallback {

    override fun getRequiredVersion() = "6.10.2"

    /**
     * publisherId starts non-empty, so prepareSettings reads stored settings only while appID is
     * empty.
     */
    private var publisherId = "5730c2af2270cba25f000066"
    private var endPointId = "e4ac799"
    /**
     * Becomes true in initBidding and is read only by initMain, so it has no effect once
     * initialization has already run.
     */
    private var biddingStarted = false

    /**
     * An empty string means verification passed. The app id check comes before the API level
     * check.
     */
    override fun getVerifyError(): String {
        if (appID.isEmpty()) return "App Id is empty"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return "Supported only for API versions 21 and above"
        return ""
    }

    override fun getVersionAndVerify() = getConstValue("com.vungle.warren.BuildConfig", "VERSION_NAME")

    override fun initMain() {
        val vungleConfig = VungleSettings.Builder()

        // Any value other than "0", such as "1" or "true", opts out of the Android ID.
        getMetaData("V_aIDOpt")?.let {
            vungleConfig.setAndroidIdOptOut(it != "0")
        }

        // The value is parsed as a double and then truncated, so "50.9" becomes 50. Text that does
        // not parse is ignored and the SDK default is kept.
        getMetaData("V_adSpace")?.toDoubleOrNull()?.let {
            vungleConfig.setMinimumSpaceForAd(it.toLong())
        }

        getMetaData("V_initSpace")?.toDoubleOrNull()?.let {
            vungleConfig.setMinimumSpaceForInit(it.toLong())
        }

        vungleConfig.disableBannerRefresh()

        if (biddingStarted)
            Plugin.addWrapperInfo(VungleApiClient.WrapperFramework.vunglehbs, "16.0.0")

        Vungle.init(appID, contextService.application, this, vungleConfig.build())
    }

    override fun onSuccess() {
        // Metadata values take priority over the consent from the ads settings
        getMetaData("V_ccpa").let {
            // Without V_ccpa metadata, ccpaStatus 1 opts out, 2 opts in, and any other value
            // leaves the SDK state unchanged. With metadata, only "0" opts in and every other
            // value opts out.
            if (it == null) {
                when (settings.ccpaStatus) {
                    1 -> Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT)
                    2 -> Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN)
                }
            } else Vungle.updateCCPAStatus(if (it == "0") Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT)
        }

        getMetaData("V_gdpr").let {
            // Without V_gdpr metadata, userConsent 1 opts in, 2 opts out, and other values change
            // nothing. With metadata, only "1" opts in. Consent is always sent with message
            // version "1.0".
            if (it == null) {
                when (settings.userConsent) {
                    1 -> Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0")
                    2 -> Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0")
                }
            } else Vungle.updateConsentStatus(if (it == "1") Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT, "1.0")
        }
        // Success is reported 1000 ms later, after the consent updates above.
        onInitializeDelayed(1000)
    }

    override fun onError(error: VungleException?) {
        // A null exception is reported as "Unknown error".
        onInitialized(false, error?.localizedMessage ?: "Unknown error")
    }

    override fun onAutoCacheAdAvailable(placementId: String?) {}

    /**
     * The null second argument means no bid markup, so the agent loads as a plain placement.
     * Rewarded ads below reuse the same agent class.
     */
    override fun initInterstitial(info: MediationSettings): MediationAgent {
        return VungleInterstitialAd(
            info.getString("inter_PlacementID", "INTERSECOND-0096367", null),
            null
        )
    }

    override fun initRewarded(info: MediationSettings): MediationAgent {
        return VungleInterstitialAd(
            info.getString("reward_PlacementID", "REWARDEDFIRST-0141133", null),
            null
        )
    }

    override fun initBanner(
        info: MediationSettings,
        size: AdSize
    ): BannerMediationAgent {
        // Only MEDIUM_RECTANGLE reads banner_MREC. Every other size shares banner_PlacementID.
        val placementID = if (size == AdSize.MEDIUM_RECTANGLE) {
            info.getString("banner_MREC", "FIRSTMREC-8912140", null)
        } else {
            info.getString("banner_PlacementID", "TESTBANNER-8813708", null)
        }
        return VungleBannerAdapter(placementID, null)
    }

    override fun prepareSettings(info: MediationSettings) {
        // Demo mode replaces appID and endPointId but keeps publisherId. Otherwise optString keeps
        // the current value whenever a key is absent.
        if (info.isDemo) {
            appID = "5d08f73dcf7fcd0018c2b1d2"
            endPointId = "test"
        } else if (appID.isEmpty() || publisherId.isEmpty()) {
            val settings = info.readSettings()
            appID = settings.optString("ApplicationID", appID)
            publisherId = settings.optString("PublisherID", publisherId)
            endPointId = settings.optString("EndPointID", endPointId)
        }
    }

    override fun initBidding(
        adType: Int,
        info: MediationSettings,
        size: AdSize?
    ): BidItem? {
        // Demo mode and a missing publisher skip bidding entirely.
        if (info.isDemo) return null
        if (publisherId.isEmpty()) return null

        val data = info.readSettings()
        // Ad types: 1 - banner, 2 - interstitial, 4 - rewarded
        var placementId = when (adType) {
            2 -> data.optString("inter_rtb")
            4 -> data.optString("reward_rtb")
            1 -> if (size == AdSize.MEDIUM_RECTANGLE) data.optString("banner_rtbMREC") else data.optString(
                "banner_rtb"
            )
            else -> return null
        }
        // optString returns "" for missing keys. An empty primary key falls back to the key with
        // an "A" suffix: adType 2 with no inter_rtb reads inter_rtbA. If both are empty, no bid
        // item is created.
        if (placementId.isEmpty()) {
            placementId = when (adType) {
                2 -> data.optString("inter_rtbA")
                4 -> data.optString("reward_rtbA")
                1 -> if (size == AdSize.MEDIUM_RECTANGLE) data.optString("banner_rtbMRECA") else data.optString(
                    "banner_rtbA"
                )
                else -> return null
            }
            if (placementId.isEmpty()) return null
        }

        // This runs only after a placement was found, so the warning appears only for placements
        // that are configured for bidding.
        if (appID.isEmpty()) {
            warning("Bidding: AppId is not configured properly")
            return null
        }
        // Setting this before initMain lets initMain register the header-bidding wrapper info.
        biddingStarted = true
        return VungleBidRequest(
            adType,
            info,
            placementId,
            appID,
            publisherId,
            try {
                // Reading the SDK version may throw. In that case the required version "6.10.2" is
                // sent instead.
                getVersionAndVerify()
            } catch (e: Throwable) {
                getRequiredVersion()
            }, endPointId, size
        )
    }
}
