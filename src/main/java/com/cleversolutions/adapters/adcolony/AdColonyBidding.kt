/*
 * Runs a server-side bid for one zone and turns a won bid into a regular ad agent. load assembles
 * an OpenRTB-style JSON body by hand from device data, provider settings and the floor, then posts
 * it with sendRequest. onBidResponse then either fails with a no-bid error or calls completeBid.
 * createAgent later builds a banner or fullscreen agent that carries the winning creative from the
 * current response as adm.
 */
package com.cleversolutions.adapters.adcolony

import android.content.Context
import android.os.Build
import android.security.NetworkSecurityPolicy
import com.cleversolutions.ads.AdSettings
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationSettings
import com.cleversolutions.internal.bidding.DeviceInfo
import org.json.JSONObject
import java.net.HttpURLConnection
import java.util.Locale
import java.util.UUID

class AdColonyBidding(
    adType: Int,
    data: MediationSettings,
    private val zoneId: String,
    private val adapter: AdColonyProvider,
    private val adSize: AdSize?
) : BidItem(adType, data, true) {

    /**
     * Becomes 1 only on API 23 and later when cleartext traffic is not permitted. It is 0 on older
     * devices, when cleartext is allowed, or when the policy lookup throws. It is sent as
     * imp.secure.
     */
    private val secure: Int

    /**
     * The won creative of the current response.
     */
    private val adm: String?
        get() = response?.adm

    /**
     * adType 1 gives a banner, 2 a non-rewarded fullscreen agent and 4 a rewarded one; any other
     * type throws NotImplementedError. adm is read at call time, so it comes from whichever
     * response is current then.
     */
    override fun createAgent(): MediationAgent {
        return when (adType) {
            1 ->
                AdColonyBanner(zoneId, adm)
            2 ->
                AdColonyFullscreen(zoneId, false, adm)
            4 ->
                AdColonyFullscreen(zoneId, true, adm)
            else ->
                throw NotImplementedError()
        }
    }

    override fun load(context: Context, test: Boolean, adSettings: AdSettings, floor: String) {
        val utils = bidUtils
        // With no IP the request is never sent, and this method reports no failure.
        if (utils.getIp().isEmpty()) {
            warning("Ip Address can not be null -- GDPR Consent opt-out may cause this")
            return
        }
        val id = UUID.randomUUID().toString()
        val packageName = context.packageName
        // The same UUID serves as both the request id and the single impression id.
        setRequestId(id)
        val carrier = utils.getCarrier(context)
        // Only taggedAudience 1 sets regs.coppa to 1; every other value sends 0.
        val coppa = if (adSettings.taggedAudience == 1) 1 else 0
        val connection = utils.getConnectionType(context)
        val language = Locale.getDefault().language
        val size = utils.getScreenSize(context)
        val user = utils.getUser()
        val displayManagerVersion = com.adcolony.sdk.b.d()
        val body = StringBuilder(2048).apply {
            append("{")
            append("\"id\":\"").append(getRequestId()).append("\",")
            append("\"imp\":[{")
            append("\"id\":\"").append(getRequestId()).append("\",")
            // floor is appended raw as a JSON number, so it must already be a numeric string such
            // as 0.5.
            append("\"bidfloor\":").append(floor).append(",")
            append("\"bidfloorcur\":\"USD\",")
            // A null adSize means a fullscreen request. It is described as mp4 video sized to the
            // screen, lasting 5 to 60 seconds.
            if (adSize?.bannerSize == null) {
                append("\"video\": {")
                append("\"w\":").append(size.x).append(",")
                append("\"h\":").append(size.y).append(",")
                append("\"battr\":[],")
                append("\"mimes\":[\"video/mp4\"],")
                append("\"minduration\":5,")
                append("\"maxduration\":60,")
                append("\"linearity\":1},")
            } else {
                append("\"banner\": {")
                val refSize = adSize?.bannerSize ?: return
                // The slot comes from the banner height. 250 or more gives 300x250, 90 to 249
                // gives 728x90, and 50 to 89 gives 320x50; for example, a height of 90 yields
                // 728x90. Below 50, a warning is logged and the return leaves load, so no request
                // is sent even though the request id is already set.
                if (refSize > 249)
                    append("\"h\":250,\"w\":300,")
                else if (refSize > 89)
                    append("\"h\":90,\"w\":728,")
                else if (refSize > 49)
                    append("\"h\":50,\"w\":320,")
                else {
                    warning("NOT SUPPORTED AD FORMAT")
                    return
                }
                append("\"battr\":[],")
                append("\"mimes\":[\"text/html\",\"text/javascript\",\"image/gif\",\"image/png\",\"image/jpeg\"]")
                append("},")
            }
            append("\"secure\":").append(secure).append(",")
            append("\"ext\":{")
            // adcData is filled by the provider's initialization callback, so it is empty if a
            // body is built before that callback has run.
            append("\"adc_data\":\"").append(adapter.adcData).append("\",")
            append("\"adc_zone_id\":\"").append(zoneId).append("\",")
            append("\"adc_app_id\":\"").append(adapter.appID).append("\"")
            append("}}],")
            append("\"app\":{")
            append("\"id\":\"").append(adapter.appID).append("\",")
            append("\"name\":\"").append(utils.getAppName()).append("\",")
            append(utils.getAppExtras())
            append("\"bundle\":\"").append(packageName).append("\",")
            append("\"storeurl\":\"https://play.google.com/store/apps/details?id=")
            append(packageName).append("\",")
            append("\"publisher\":{")
            append("\"id\":\"").append(adapter.publisherId).append("\"")
            append("}},")
            append("\"device\":{")
            append("\"ua\":\"").append(utils.getUserAgent()).append("\",")
            append("\"geo\":").append(utils.getGeo()).append(",")
            append("\"dnt\":0,")
            append("\"ip\":\"").append(utils.getIp()).append("\",")
            append("\"ifa\":\"").append(utils.getIfa()).append("\",")
            append("\"carrier\":\"").append(carrier).append("\",")
            append("\"make\":\"").append(utils.getMake()).append("\",")
            append("\"model\":\"").append(utils.getModel()).append("\",")
            append("\"os\":\"android\",")
            append("\"osv\":\"").append(utils.getOsVersion()).append("\",")
            append("\"w\":").append(size.x).append(",")
            append("\"h\":").append(size.y).append(",")
            append("\"language\":\"").append(language).append("\",")
            append("\"devicetype\":").append(utils.getDeviceType()).append(",")
            append("\"connectiontype\":").append(connection)
            append("},")
            append("\"regs\":{")
            append("\"coppa\":").append(coppa)
            append("},")
            append("\"user\":").append(user).append(",")
            // Auction type 2, USD currency and a 2000 ms tmax are fixed for every request.
            append("\"at\":2,")
            append("\"cur\":[\"USD\"],")
            // Spliced in without a separator, so when this fragment is non-empty it must end in a
            // comma to keep the JSON valid.
            append(utils.getRequestExtras())
            append("\"displaymanagerver\":\"").append(displayManagerVersion).append("\",")
            append("\"tmax\":").append(2000).append(",")
            append("\"test\":").append(if (test) 1 else 0)
            append("}")
        }
        // send request
        // The bid host is the AC_bidUrl setting when given.
        sendRequest((adapter.getMetaData("AC_bidUrl") ?: "https://rtb.adcolony.com/bid_request") + "?ssp_id=${adapter.sspId}",
            body.toString())
    }

    override fun fail(
        error: BidError,
        connection: HttpURLConnection?,
        delayMs: Long
    ) {
        // Appends the x-adc-requestid response header, when present, to the error message before
        // normal failure handling. With no connection or no header, nothing is added.
        val header = connection?.getHeaderField("x-adc-requestid")
        if (header != null) {
            error.message += " RequestID: $header"
        }
        super.fail(error, connection, delayMs)
    }

    override fun onBidResponse(json: JSONObject) {
        super.onBidResponse(json)
        // super.onBidResponse parses the JSON first. If bidResponse is still null afterwards, the
        // result is a 204 failure whose message carries the nbr code, 0 when the field is absent,
        // with no connection and a delay of -1.
        if (bidResponse == null) {
            fail(BidError(
                204,
                bidUtils.getErrorReason(json.optInt("nbr")),
                json), null, -1L)
            return
        }
        completeBid()
    }

    private fun warning(message: String) = adapter.warning(message)

    /**
     * The banner slot is chosen from the height of the requested size alone.
     */
    private val AdSize.bannerSize: Int?
        get() = height

    /**
     * Device and app data for the request body, read from DeviceInfo.
     */
    private object bidUtils {
        fun getIp() = DeviceInfo.networkIP
        fun getCarrier(context: Context) = DeviceInfo.getOperatorName(context)
        fun getConnectionType(context: Context) = DeviceInfo.getNetworkClass(context)
        fun getScreenSize(context: Context) = DeviceInfo.getScreenSize(context)
        fun getUser() = DeviceInfo.getUserData()
        fun getAppName() = DeviceInfo.appName
        // Each category fragment is empty or ends in a comma.
        fun getAppExtras() = DeviceInfo.appCategories
        fun getRequestExtras() = DeviceInfo.blockedAdCategories
        fun getUserAgent() = DeviceInfo.userAgent
        fun getGeo() = DeviceInfo.getGeoData()
        fun getIfa() = DeviceInfo.advertisingId
        fun getMake() = DeviceInfo.deviceBrand
        fun getModel() = DeviceInfo.deviceModel
        fun getOsVersion() = DeviceInfo.osVersion
        fun getDeviceType() = DeviceInfo.screenType
        fun getErrorReason(nbr: Int) = "No bid, reason code $nbr"
    }

    init {
        var result = 1
        try {
            // NetworkSecurityPolicy.isCleartextTrafficPermitted exists only from API 23, which is
            // why the version is checked first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted)
                    result = 0
            } else result = 0
        } catch (e: Throwable) {
            result = 0
        }
        secure = result
    }
}
