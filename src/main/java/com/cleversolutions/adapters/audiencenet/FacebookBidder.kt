/*
 * Runs one Audience Network bid request. load gets a bidder token, builds a JSON bid request by
 * hand and posts it to the placementbid endpoint for the app ID. onBidResponse then either
 * completes the bid or fails with 204. createAgent makes an agent of the matching type that
 * carries the response's adm as its bid. The token is shared between load and setRequestHeaders,
 * so load must run first.
 */
package com.cleversolutions.adapters.audiencenet

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.internal.bidding.DeviceInfo
import com.cleversolutions.internal.mediation.MediationManager
import com.facebook.ads.BidderTokenProvider
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.UUID

class FacebookBidder(
    adType: Int,
    data: MediationSettings,
    private val appId: String,
    private val platformId: String,
    private val placementId: String,
    private val adSize: AdSize?
) : BidItem(adType, data, true) {

    /**
     * Set in load and read when the request headers are built.
     */
    private var bidderToken: String? = null
    /**
     * Null until a response has arrived; then it is the response's adm markup.
     */
    private val bid: String? get() = response?.adm

    /**
     * Types 1, 2 and 4 map to banner, interstitial and rewarded agents; any other adType throws
     * NotImplementedError.
     */
    override fun createAgent(): MediationAgent {
        return when (adType) {
            1 -> FacebookBannerAdapter(placementId, bid)
            2 -> FacebookInterstitialAdapter(placementId, bid)
            4 -> AudienceNetRewardedAd(placementId, bid)
            else -> throw NotImplementedError()
        }
    }

    override fun load(context: Context, test: Boolean, adSettings: AdSettings, bidFloor: String) {
        bidderToken = BidderTokenProvider.getBidderToken(context)
        // With no token yet, the bid fails at once and no request is sent.
        if (bidderToken.isNullOrEmpty()) {
            onRequestFailed("IDENTITY TOKEN NOT READY YET")
            return
        }

        val requestId = UUID.randomUUID().toString()
        // The same ID is used as the impression ID below.
        setRequestId(requestId)

        val impJson = when (adType) {
            1 -> {
                // Banner height is rounded down to a supported height: 300 gives 250, 100 gives
                // 90, 60 gives 50, and 40 fails; width is sent as -1.
                val h = adSize?.height
                if (h == null) {
                    onRequestFailed("Banner have no size")
                    return
                }
                when {
                    h > 249 -> "\"banner\": {\"h\":250,\"w\":-1},"
                    h > 89 -> "\"banner\": {\"h\":90,\"w\":-1},"
                    h > 49 -> "\"banner\": {\"h\":50,\"w\":-1},"
                    else -> {
                        onRequestFailed("Not supported banner height $h")
                        return
                    }
                }
            }
            // Rewarded is requested as a video with videotype rewarded.
            4 -> "\"video\": {\"h\":0,\"w\":0,\"ext\":{\"videotype\":\"rewarded\"}},"
            // Interstitial is a 0x0 banner with instl set to 1.
            2 -> "\"banner\": {\"h\":0,\"w\":0},\"instl\":1,"
            8 -> "\"native\": {\"h\":-1,\"w\":-1},"
            else -> {
                onRequestFailed("Not supported ad format")
                return
            }
        }

        // COPPA
        val childFlag: String = if (adSettings.taggedAudience == 1) "1" else "0"
        // The top-level request ID comes from generateId and differs from the impression ID.
        val adId = generateId()
        val impId = requestId

        // Each value is put in as-is, and impJson ends with a comma so that tagid follows it. at
        // is 2, tmax is 2000 ms, and test is 1 or 0 from the test flag.
        val json = ("{\"id\":\"" + adId
                + "\",\"imp\":[{\"id\":\"" + impId + "\","
                + impJson + "\"tagid\":\""
                + placementId + "\"}],\"app\":{"
                + "\"bundle\":\"" + context.packageName
                + "\",\"publisher\":{\"id\":\"" + appId + "\"}},\"device\":{\"ua\":\""
                + DeviceInfo.userAgent + "\",\"ip\":\"" + DeviceInfo.networkIP
                + "\",\"dnt\":0,\"lmt\":0,\"ifa\":\"" + DeviceInfo.advertisingId + "\"}"
                + ",\"regs\":{\"coppa\":" + childFlag
                + "},\"user\":{\"buyeruid\":\"" + bidderToken
                + "\"},\"ext\":{\"platformid\":\"" + platformId
                + "\"},\"at\":2,\"tmax\":2000,\"test\":" + (if (test) 1 else 0)
                + "}")
        // The bid host is the FB_bidUrl setting when given.
        sendRequest((MediationManager.settings?.get("FB_bidUrl") ?: "https://an.facebook.com") + "/$appId/placementbid.ortb", json)
    }

    override fun setRequestHeaders(connection: HttpURLConnection) {
        super.setRequestHeaders(connection)
        // The same token is sent as a routing header, so load must run first to set it.
        connection.setRequestProperty("X-FB-Pool-Routing-Token", bidderToken)
    }

    override fun fail(error: BidError, connection: HttpURLConnection?, delayMs: Long) {
        if (connection != null) {
            // Missing headers print as "null" in the appended text.
            val an_errors = connection.getHeaderField("x-fb-an-errors")
            val an_reqid = connection.getHeaderField("x-fb-an-request-id")
            var fb_debug = connection.getHeaderField("x-fb-debug")
            fb_debug = "x-fb-debug: $fb_debug"
            // The debug header is only logged in native debug mode; it is never added to the error
            // message.
            if (MediationManager.isNativeDebugMode) {
                Log.d("CAS", fb_debug)
            }
            // For example, the message gets " <an errors> Request ID:<request id>" appended.
            error.message += " $an_errors Request ID:$an_reqid"
        }
        // The base failure handling runs with the same delay, whether or not there is a
        // connection.
        super.fail(error, connection, delayMs)
    }

    override fun onBidResponse(response: JSONObject) {
        super.onBidResponse(response)
        // A null bidResponse after base parsing means no usable bid, so it fails as 204 "Loaded
        // empty Bid" with delay -1.
        if (bidResponse == null) {
            fail(BidError(204, "Loaded empty Bid", response), null, -1)
        } else {
            completeBid()
        }
    }

    /**
     * Local failures pass no connection, so fail appends no header details; the delay is -1.
     */
    private fun onRequestFailed(message: String) = fail(BidError(message), null, -1L)
}
