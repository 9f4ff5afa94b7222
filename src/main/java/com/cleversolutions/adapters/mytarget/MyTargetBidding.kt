/*
 * Runs one bid round for a myTarget slot. load builds a JSON bid request by hand from device, app
 * and user data and sends it. onBidResponse accepts the reply only when it carries ad markup.
 * createAgent hands this bid to the matching adapter, which loads the ad from getBidPayload. The
 * win notice URL prepared in sendWin is kept in winNotice and fired once by notifyWin when the ad
 * is shown or reloaded; load clears it at the start of each round.
 */
package com.cleversolutions.adapters.mytarget

import android.content.Context
import androidx.annotation.AnyThread
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.basement.TaskScheduler
import com.cleversolutions.internal.bidding.DeviceInfo
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

@AnyThread
internal class MyTargetBidding(
    adType: Int,
    data: MediationSettings,
    private val tagId: Int,
    private val adSize: AdSize?,
    private val adapter: MyTargetProvider
) : BidItem(adType, data, true) {

    /**
     * Ad type 1 gives a banner, 2 an interstitial and 4 a rewarded agent, each holding this bid;
     * any other type throws NotImplementedError.
     */
    override fun createAgent(): MediationAgent {
        return when (adType) {
            1 -> MyTargetBannerAdapter(tagId, this)
            2 -> MyTargetInterstitialAdapter(tagId, this)
            4 -> MyTargetRewardedAdapter(tagId, this)
            else -> throw NotImplementedError()
        }
    }

    /**
     * Win notice URL is resolved for this price and the win is answered at once; notifyWin sends
     * the notice later, when the ad is shown.
     */
    override fun sendWin(clearingPrice: Double, listener: BidCallback) {
        // Without a response the notice is set to null, so a later notifyWin sends nothing.
        winNotice = response?.let { DeviceInfo.replaceAuctionMacros(it.obj.optString("nurl"), clearingPrice, 0, it) }
        listener.onSuccess(JSONObject())
    }

    @Throws(JSONException::class)
    override fun load(
        context: Context,
        test: Boolean,
        adSettings: AdSettings,
        floor: String
    ) {
        // Request fields come from the DeviceInfo helpers.
        val requestInfo = DeviceInfo
        // An empty network IP ends the round with a failure before any request is built.
        if (requestInfo.networkIP.isEmpty()) {
            reportError("Ip Address can not be null -- GDPR Consent opt-out may cause this")
            return
        }

        winNotice = null

        // The same fresh request ID is used as the request id, the impression id and, for video,
        // the companion ad id.
        setRequestId(UUID.randomUUID().toString())

        val packageName = context.packageName

        val carrier = requestInfo.getOperatorName(context)
        val connectionType = requestInfo.getNetworkClass(context)
        val point = requestInfo.getScreenSize(context)
        // The user object gets the advertising ID, plus the bidder token fetched during provider
        // init as buyeruid.
        val userObject = requestInfo.getUserData()
            .put("id", requestInfo.advertisingId)
            .put("ext", JSONObject().put("buyeruid", adapter.bidderToken))
        val locale = Locale.getDefault().toString()

        // floor is appended unquoted, so it must already be numeric JSON text. The impression
        // object is left open so the format branch below can add its fields.
        val builder = StringBuilder(2048)
            .append("{\"id\":\"").append(getRequestId()).append("\",")
            //REQUEST OBJECT
            .append("\"imp\":[{")
            .append("\"id\":\"").append(getRequestId()).append("\",")
            .append("\"bidfloor\":").append(floor).append(",")
            .append("\"bidfloorcur\":\"USD\",")
            .append("\"tagid\":\"").append(tagId).append("\",")
        when (adType) {
            1 -> {
                // These are the same thresholds as the banner adapter: height 250 gives 300x250,
                // 90 to 249 gives 728x90 and 50 to 89 gives 320x50. A smaller or missing size
                // fails the bid.
                val height = adSize?.height
                if (height != null) {
                    when {
                        height > 249 -> {
                            builder.append("\"banner\": {\"h\":250,\"w\":300},")
                        }
                        height > 89 -> {
                            builder.append("\"banner\": {\"h\":90,\"w\":728},")
                        }
                        height > 49 -> {
                            builder.append("\"banner\": {\"h\":50,\"w\":320},")
                        }
                        else -> {
                            reportError("NOT SUPPORTED AD FORMAT")
                            return
                        }
                    }
                } else {
                    reportError("NOT SUPPORTED AD FORMAT")
                    return
                }
            }
            2 -> {
                builder.append("\"banner\": {\"pos\":7}, \"instl\":1,")
            }
            // Rewarded video takes its width and height from the screen size returned by
            // getScreenSize.
            4 -> {
                builder
                    .append("\"video\":{")
                    .append("\"mimes\":[\"video/mp4\"],")
                    .append("\"minduration\":0,")
                    .append("\"maxduration\":60,")
                    .append("\"protocols\":[3,4],")
                    .append("\"w\":").append(point.x).append(",")
                    .append("\"h\":").append(point.y).append(",")
                    .append("\"skip\":0,")
                    .append("\"pos\":7,")
                    .append("\"companionad\":[{")
                    .append("\"id\":\"").append(getRequestId()).append("\",")
                    .append("\"w\":240,")
                    .append("\"h\":400,")
                    .append("\"btype\":[4],")
                    .append("\"pos\":4")
                    .append("}]},")
            }
            else -> {
                reportError("NOT SUPPORTED AD FORMAT")
                return
            }
        }
        // appCategories and blockedAdCategories are inserted without separators. For the JSON to
        // stay valid, each must be empty or a fragment ending with a comma.
        builder
            .append("\"secure\":0").append("}],")
            //APPLICATION OBJECT
            .append("\"app\":{")
            .append("\"id\":\"").append(adapter.appID).append("\",")
            .append("\"name\":\"").append(requestInfo.appName).append("\",")
            .append("\"bundle\":\"").append(packageName).append("\",")
            .append(requestInfo.appCategories)
            .append("\"storeurl\":\"https://play.google.com/store/apps/details?id=")
            .append(packageName).append("\",")
            .append("\"ver\":\"").append(requestInfo.appVersion).append("\"").append("},")
            //DEVICE OBJECT
            .append("\"device\":{")
            .append("\"ua\":\"").append(requestInfo.userAgent).append("\",")
            .append("\"geo\":").append(requestInfo.getGeoData()).append(",")
            .append("\"lmt\":0,")
            .append("\"ip\":\"").append(requestInfo.networkIP).append("\",")
            .append("\"ifa\":\"").append(requestInfo.advertisingId).append("\",")
            .append("\"carrier\":\"").append(carrier).append("\",")
            .append("\"make\":\"").append(requestInfo.deviceBrand).append("\",")
            .append("\"model\":\"").append(requestInfo.deviceModel).append("\",")
            .append("\"os\":\"Android\",")
            .append("\"osv\":\"").append(requestInfo.osVersion).append("\",")
            .append("\"w\":").append(point.x).append(",")
            .append("\"h\":").append(point.y).append(",")
            .append("\"language\":\"").append(locale).append("\",")
            .append("\"devicetype\":").append(requestInfo.screenType).append(",")
            .append("\"connectiontype\":").append(connectionType).append("},")
            .append("\"user\":").append(userObject).append(",")
            .append("\"at\":2,").append(requestInfo.blockedAdCategories)
            .append("\"ext\":{\"pid\": ").append(adapter.sspId).append("},")
            .append("\"cur\":[\"USD\"],")
            .append("\"tmax\":").append(2000).append(",")
            .append("\"test\":").append(if (test) 1 else 0)
            .append("}")
        // The bid URL is the MT_bidUrl setting when given.
        sendRequest(adapter.getMetaData("MT_bidUrl") ?: "https://ad.mail.ru/api/bid", builder.toString())
    }

    /**
     * An empty or missing adm fails the bid with code 204 and the raw response attached; otherwise
     * the bid completes.
     */
    override fun onBidResponse(response: JSONObject) {
        super.onBidResponse(response)
        val payload = bidResponse?.adm
        if (payload.isNullOrEmpty())
            fail(
                BidError(
                    204,
                    "Bid ID is empty",
                    response
                ),
                null,
                -1L
            )
        else
            completeBid()
    }

    /**
     * Reads the adm field of response. It returns null when no response is held, and the adapters
     * then load by slot instead.
     */
    fun getBidPayload(): String? {
        return response?.adm
    }

    private fun reportError(message: String) {
        fail(BidError(message), null, -1L)
    }

    private var winNotice: String? = null
    /**
     * The notice fires only once: it is cleared before the request is posted on the IO scheduler.
     * A second call, or a call made before sendWin, sends nothing.
     */
    fun notifyWin() {
        val notice = winNotice
        if (notice != null) {
            winNotice = null
            TaskScheduler.postOnIo { DeviceInfo.sendWinLossRequest(notice, null, netName) }
        }
    }

}
