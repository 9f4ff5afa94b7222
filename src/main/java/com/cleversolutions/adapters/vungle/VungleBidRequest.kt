/*
 * Builds a Vungle bid request as JSON text and turns an accepted bid into an ad agent. load
 * fetches a bid token, assigns a request id, writes the body by hand in a StringBuilder and sends
 * it to the bid endpoint. onBidResponse checks the bid parsed by the base class. On rejected
 * markup it sends a loss notice and fails; otherwise it completes the bid. createAgent then builds
 * a native, banner or interstitial agent from the response markup. The fail override appends the
 * Vungle-Build-Rev response header to error messages.
 */
package com.cleversolutions.adapters.vungle

import android.content.Context
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.MediationManager
import com.vungle.warren.Vungle
import com.vungle.warren.d_2
import java.net.HttpURLConnection
import java.util.Locale
import org.json.JSONObject

internal class VungleBidRequest(
    adType: Int,
    data: MediationSettings,
    private val placementId: String,
    private val appId: String,
    private val accountId: String,
    private val vungleVersion: String,
    private val endPointId: String,
    private val adSize: AdSize?
) : BidItem(adType, data, true) {

    /**
     * The !! throws if no response is held, so this must run only after a completed bid. A bid
     * MREC gets VungleNativeAdapter, whereas VungleAdapter.initBanner uses VungleBannerAdapter for
     * MREC. Types 2 and 4 share the interstitial agent.
     */
    override fun createAgent(): MediationAgent {
        val markup = getMarkup()!!
        return when (adType) {
            1 -> if (adSize == AdSize.MEDIUM_RECTANGLE)
                VungleNativeAdapter(placementId, markup)
            else
                VungleBannerAdapter(placementId, markup)
            2,
            4 -> VungleInterstitialAd(placementId, markup)
            else -> throw NotImplementedError()
        }
    }

    override fun load(
        context: Context,
        testMode: Boolean,
        adSettings: AdSettings,
        floor: String
    ) {
        val bidToken = Vungle.getAvailableBidTokens(context)
        // Without a token the request fails before any id is set or body is written.
        if (bidToken.isNullOrEmpty()) {
            fail("Bid token is empty")
            return
        }
        // The same 24-character id serves as both the request id and the impression id.
        setRequestId(generateId(24))
        val postBody = StringBuilder(2048)

        val packageName = context.packageName
        val lang = Locale.getDefault().language
        // Only taggedAudience 1 gives coppa "1". Every other value gives "0".
        val coppa = if (adSettings.taggedAudience == 1) "1" else "0"
        val connection = getConnectionType(context)
        val storage = getStorageState(context)
        val screenSize = getScreenSize(context)
        val w = screenSize.x
        val h = screenSize.y

        val userObject = getUserObject()
        userObject.put("ext", JSONObject().apply {
            put(
                "consent",
                if (adSettings.userConsent == 2) 0 else 1
            )
        })

        // Each appended fragment must keep quotes, commas and braces balanced, because the text is
        // never parsed before sending.
        postBody.append("{\"id\":\"").append(getRequestId()).append("\",")
            .append("\"imp\":[{")
            .append("\"id\":\"").append(getRequestId()).append("\",")

        // Without a banner size the impression is requested as a video
        val banHeight = adSize?.height
        if (banHeight == null) {
            // The player size is the full screen width and height from getScreenSize.
            postBody.append("\"video\":{")
                .append("\"mimes\":[\"video/mp4\"],")
                .append("\"minduration\":0,")
                .append("\"maxduration\":60,")
                .append("\"protocols\":[2,5],")
                .append("\"w\":").append(w).append(',')
                .append("\"h\":").append(h).append(',')
                .append("\"linearity\":1,")
                .append("\"minbitrate\": 250,")
                .append("\"maxbitrate\": 9999,")
                .append("\"playbackmethod\":[1,2,3,4],")
                .append("\"delivery\":[2],")
                .append("\"skip\":1,")
                .append("\"boxingallowed\":1,")
                .append("\"pos\":7,")
                .append("\"ext\":{")
                .append("\"skip\":1")
            // For rewarded ads, these fields are added inside the video ext object before it is
            // closed.
            if (adType == 4) postBody.append(
                ",\"videotype\": \"rewarded\", \"rewarded\": 1 "
            )
            // This closes the ext object and then the video object, followed by a comma.
            postBody.append("}},")
        } else {
            // The first threshold passed decides the format. Height 250 gives 300x250, 100 gives
            // 728x90, 60 gives 320x50, and 40 fails.
            when {
                banHeight > 249 ->
                    postBody.append("\"banner\":{\"w\":300,\"h\":250,\"format\":[{\"w\":300,\"h\":250}],\"api\":[5]},")
                banHeight > 89 ->
                    postBody.append("\"banner\":{\"w\":728,\"h\":90,\"format\":[{\"w\":728,\"h\":90}],\"api\":[5]},")
                banHeight > 49 ->
                    postBody.append("\"banner\":{\"w\":320,\"h\":50,\"format\":[{\"w\":320,\"h\":50}],\"api\":[5]},")
                else -> {
                    fail("NOT SUPPORTED AD FORMAT")
                    return
                }
            }
        }

        postBody.append("\"displaymanager\":\"Vungle\",")
            .append("\"displaymanagerver\":\"").append(vungleVersion).append("\",")
            .append("\"tagid\":\"").append(placementId).append("\",")
            .append("\"instl\":1,")
            .append("\"bidfloor\":").append(floor).append(',')
            .append("\"bidfloorcur\":\"USD\",")
            .append("\"secure\":1,")
            .append("\"ext\":{")

        // This condition matches the 300x250 branch above, so only MREC impressions are tagged.
        if (banHeight != null && banHeight > 249)
            postBody.append("\"impType\":\"MREC\",")
        // This closes the vungle object, the impression ext, the impression and the imp array.
        postBody.append("\"vungle\":{\"bid_token\":\"").append(bidToken).append("\"}")
            .append("}")
            .append("}],")

            .append("\"app\":{")
            .append("\"id\":\"").append(appId).append("\",")
            .append("\"name\":\"").append(getAppName()).append("\",")
            .append("\"storeurl\":\"https://play.google.com/store/apps/details?id=")
            .append(packageName).append("\",")
            .append("\"privacypolicy\":1,")
            .append("\"bundle\":\"").append(packageName).append("\",")
            .append(getAppExtra())
            .append("\"sdk\":{")
            .append("\"name\":\"VungleDroid\",")
            .append("\"ver\":\"").append(vungleVersion).append("\"},")
            .append("\"publisher\":{\"id\":\"").append(accountId).append("\"}")
            .append("},")

            .append("\"device\":{")
            .append("\"ua\":\"").append(getUserAgent()).append("\",")
            .append("\"dnt\":0,")
            .append("\"lmt\":0,")
            .append("\"ip\":\"").append(getIpAddress()).append("\",")
            .append("\"devicetype\":").append(getDeviceType()).append(',')
            .append("\"make\":\"").append(getMake()).append("\",")
            .append("\"model\":\"").append(getModel()).append("\",")
            .append("\"os\":\"android\",")
            .append("\"osv\":\"").append(getOsVersion()).append("\",")
            .append("\"w\":").append(w).append(',')
            .append("\"h\":").append(h).append(',')
            .append("\"language\":\"").append(lang).append("\",")
            .append("\"connectiontype\":").append(connection).append(',')
            .append("\"ext\":{")
            .append("\"sdcard\":").append(storage).append(',')
            .append("\"isSdCardAvailable\":").append(storage).append(',')
            .append("\"marketplace\":\"google\"")
            .append("},")
            .append("\"ifa\":\"").append(getAdvertisingId()).append("\",")
            .append("\"geo\":").append(getGeo())
            .append("}, ")

            .append("\"at\":1,")
            .append("\"test\":").append(if (testMode) 1 else 0).append(',')
            .append("\"tmax\":").append(2000).append(',')
            .append("\"cur\":[\"USD\"],")
            .append("\"regs\":{ ")
            .append("\"coppa\":").append(coppa)
            .append("},")
            .append(getRegsExtra())

            .append("\"user\":").append(userObject)
            .append("}")

        sendRequest(
            // The bid host is the V_bidUrl setting when given.
            (MediationManager.settings?.get("V_bidUrl") ?: "https://rtb.api.vungle.com/bid/t/") + endPointId,
            postBody.toString()
        )
    }

    override fun fail(error: BidError, connection: HttpURLConnection?, delayMs: Long) {
        // When the response carries the header, its value is appended as " RequestID: <value>"
        // before the base class handles the failure.
        connection?.getHeaderField("Vungle-Build-Rev")?.let {
            error.message = error.message + " RequestID: " + it
        }
        super.fail(error, connection, delayMs)
    }

    override fun onBidResponse(response: JSONObject) {
        // The base class parses the response first and sets bidResponse. Null here means no usable
        // bid, reported with code 204.
        super.onBidResponse(response)
        val bid = bidResponse
        if (bid == null) {
            fail(BidError(204, "Loaded empty Bid", response), null, -1L)
            return
        }
        // The received ad markup is not accepted by the Vungle SDK
        if (d_2.a(bid.adMarkup) == null) {
            // The bid is cleared before failing. The loss notice uses reason 3 and price 0.0, and
            // is sent only if the bid has a loss URL.
            bidResponse = null
            val lossNotice = bid.createLossNotice(3, 0.0)
            if (lossNotice != null) {
                sendNotice(lossNotice, null)
            }
            fail(BidError(406, "Loaded invalid AdMarkup", response), null, -1L)
            return
        }
        // The bid is completed only after the markup check succeeds.
        completeBid()
    }

    /**
     * The string form passes no connection and a delay of -1.
     */
    private fun fail(message: String) = fail(BidError(message), null, -1L)

    /**
     * This is null until a response has been received.
     */
    private fun getMarkup() = response?.adm

    private fun getConnectionType(context: Context) = DeviceInfo.getNetworkClass(context)

    private fun getStorageState(context: Context) = DeviceInfo.hasStoragePermission(context)

    private fun getScreenSize(context: Context) = DeviceInfo.getScreenSize(context)

    private fun getUserObject() = DeviceInfo.getUserData()

    private fun getAppName() = DeviceInfo.appName

    // Category fragments, each empty or ending in a comma.
    private fun getAppExtra() = DeviceInfo.appCategories + DeviceInfo.blockedAdCategories

    private fun getUserAgent() = DeviceInfo.userAgent

    private fun getIpAddress() = DeviceInfo.networkIP

    private fun getDeviceType() = DeviceInfo.screenType

    private fun getMake() = DeviceInfo.deviceBrand

    private fun getModel() = DeviceInfo.deviceModel

    private fun getOsVersion() = DeviceInfo.osVersion

    private fun getAdvertisingId() = DeviceInfo.advertisingId

    private fun getGeo() = DeviceInfo.getGeoData()

    // No request-level extras are kept by this SDK.
    private fun getRegsExtra() = ""

    private val BidResponse.adMarkup: String
        get() = adm

    /**
     * A missing or empty lurl yields null, so no notice is built. Otherwise the price, reason and
     * this bid fill the auction macros.
     */
    private fun BidResponse.createLossNotice(reason: Int, price: Double): String? =
        obj.optString("lurl").takeIf { it.isNotEmpty() }
            ?.let { DeviceInfo.replaceAuctionMacros(it, price, reason, this) }

    /**
     * The notice is sent with this network's name. The null callback passed from onBidResponse
     * ignores the result.
     */
    private fun sendNotice(url: String, callback: BidCallback?) =
        DeviceInfo.sendWinLossRequest(url, callback, netName)
}
