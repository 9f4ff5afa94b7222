/*
 * Gathers device, app, network and user-targeting data for bid requests, and handles bid responses
 * and win/loss notifications. `init` must run first. It copies remote settings on every call, but
 * the costly lookups (user agent, screen metrics, advertising ID, IP address) run only once,
 * behind `initialized`. Screen sides cached by updateScreenMetrics feed getScreenSize, and the
 * cached connection string from getConnectionInfo feeds getNetworkClass. parseBidResponse builds a
 * BidResponse that replaceAuctionMacros uses to fill URL placeholders, and sendWinLossRequest
 * calls such a URL and reports the result through a BidCallback.
 */
package com.cleversolutions.internal.bidding

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.webkit.WebSettings
import androidx.core.app.ActivityCompat
import com.cleversolutions.ads.android.AndroidAds
import com.cleversolutions.ads.bidding.BidCallback
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.internal.AdsPreferences
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.mediation.MediationManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL
import java.net.URLEncoder
import java.security.SecureRandom
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

internal object DeviceInfo {

    /**
     * Set after the per-call settings are copied in init, so that later init calls skip the
     * one-time lookups.
     */
    private var initialized = false
    /**
     * Pixel sides that do not depend on orientation. They stay 0 until updateScreenMetrics
     * succeeds, and are reset to 0 if it fails.
     */
    private var shortSide = 0
    private var longSide = 0

    var appName = ""
        private set
    var appVersion = ""
        private set

    var userAgent = ""
        private set

    /**
     * Filled from remote settings, from a scan of local interfaces, or by a background fetch.
     * Unlike its neighbours, its setter is public.
     */
    var networkIP = ""
    var advertisingId = ""
        private set

    /**
     * Read once when the object is first loaded. An exception is logged and leaves an empty
     * string.
     */
    val deviceBrand: String = try {
        Build.BRAND
    } catch (e: Exception) {
        Log.e("CAS", "Catch Get device Brand:" + e.javaClass.name, e)
        ""
    }

    val deviceModel: String = try {
        Build.MODEL
    } catch (e: Exception) {
        Log.e("CAS", "Catch Get device Model:" + e.javaClass.name, e)
        ""
    }

    val osVersion: String = try {
        Build.VERSION.RELEASE
    } catch (e: Exception) {
        Log.e("CAS", "Catch Get OS Version:" + e.javaClass.name, e)
        ""
    }

    /**
     * Stays 1 until updateScreenMetrics runs and is set back to 1 if reading the metrics fails. It
     * becomes 4 once the metrics are read, and 5 for extra-large layouts at the listed densities.
     */
    var screenType = 1
        private set
    /**
     * JSON member fragments ending in a comma, or empty, built by formatJsonArray in init.
     */
    var appCategories = ""
        private set
    var blockedAdCategories = ""
        private set

    /**
     * Formats 1, 2 and 4 read adapter slots 0, 1 and 2, and any other format gives 1. A missing
     * adapter or a non-positive value falls back to the "AdMob" adapter, and AdMob itself falls
     * back to 1.0, so there is at most one recursive call. Example: net "X", format 2, slot 1 is
     * 0f, so getEcpm("AdMob", 2) runs, and if that slot is also 0 the result is 1.0.
     */
    fun getEcpm(net: String, format: Int): Double {
        val adapter = MediationManager.getAdapter(net)
        if (adapter != null) {
            val ecpm = when (format) {
                1 -> adapter.adTypeECPM[0]
                2 -> adapter.adTypeECPM[1]
                4 -> adapter.adTypeECPM[2]
                else -> 1f
            }
            if (ecpm > 0f) return ecpm.toDouble()
        }
        return if (net == "AdMob") 1.0 else getEcpm("AdMob", format)
    }

    /**
     * Returns 1 or 0 rather than a Boolean. Any Throwable is counted as not granted.
     */
    fun hasStoragePermission(context: Context): Int {
        return try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) 1 else 0
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Check External storage permission:" + e.javaClass.name, e)
            0
        }
    }

    /**
     * The year of birth is the current calendar year minus the age, and is added only for ages
     * above zero. Gender 1 gives "M", 2 gives "F", and any other value leaves the key out, so with
     * no targeting set the object is empty.
     */
    fun getUserData(): JSONObject {
        return JSONObject().apply {
            val userData = AndroidAds.targeting
            if (userData.age > 0) {
                put("yob", Calendar.getInstance().get(Calendar.YEAR) - userData.age)
            }
            when {
                userData.gender == 1 -> put("gender", "M")
                userData.gender == 2 -> put("gender", "F")
            }
        }
    }

    /**
     * Returns an empty object when no location is set. Otherwise it adds coordinates, accuracy and
     * a fixed type of 1.
     */
    fun getGeoData(): JSONObject {
        return JSONObject().apply {
            val location = AndroidAds.targeting.location
            if (location != null) {
                put("lat", location.latitude)
                put("lon", location.longitude)
                put("accuracy", location.accuracy)
                put("type", 1)
            }
        }
    }

    /**
     * Cached query-string fragment and the time it was last built.
     */
    private var connectionInfo = ""
    private var lastNetworkCheck: Long = 0

    fun getConnectionInfo(context: Context): String {
        // The cache is reused for 60 seconds if it is non-empty. The timestamp is updated before
        // querying, so a failure result such as "&connected=problem" is also cached for that
        // minute.
        if (connectionInfo.isNotEmpty() && lastNetworkCheck > System.currentTimeMillis() - 60000) return connectionInfo
        lastNetworkCheck = System.currentTimeMillis()
        try {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val connect = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Any active network other than Wi-Fi is labelled gsm. If there is no active network,
            // the non-null assertion throws, and the catch stores the problem string.
            connectionInfo = if (connect.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
                "&connected=wifi"
            } else {
                "&connected=gsm"
            }
            // The telephony generation is appended even on Wi-Fi, for example
            // "&connected=wifi&network=4G". Types not listed become unknown.
            connectionInfo += when (telephony.networkType) {
                TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_IDEN -> "&network=2G"
                TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EHRPD -> "&network=3G"
                TelephonyManager.NETWORK_TYPE_LTE -> "&network=4G"
                else -> "&network=unknown"
            }
        } catch (e: Exception) {
            connectionInfo = "&connected=problem"
        }
        return connectionInfo
    }

    /**
     * Returns (short, long) in portrait. It returns (long, short) otherwise, including when the
     * orientation cannot be read. With sides 1080 and 2340, portrait gives Point(1080, 2340) and
     * landscape gives Point(2340, 1080). Before init, both values are 0.
     */
    fun getScreenSize(context: Context): Point {
        try {
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                return Point(shortSide, longSide)
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Get screen orientation:" + e.javaClass.name, e)
        }
        return Point(longSide, shortSide)
    }

    /**
     * Only GSM phones return the operator name, URL-encoded as UTF-8 so it can go into a query
     * string. Other phone types and errors give an empty string.
     */
    fun getOperatorName(context: Context): String {
        try {
            val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (telephony.phoneType == TelephonyManager.PHONE_TYPE_GSM)
                return URLEncoder.encode(telephony.networkOperatorName, "UTF-8")
        } catch (e: Exception) {
            Log.e("CAS", "Catch Get network operator name:" + e.javaClass.name, e)
        }
        return ""
    }

    /**
     * Works by substring checks on the cached connection string, and the order of checks matters.
     * "&connected=wifi&network=4G" gives 2 because wifi is checked first.
     * "&connected=gsm&network=3G" gives 5. "&connected=gsm&network=unknown" gives 3.
     * "&connected=problem" gives 0.
     */
    fun getNetworkClass(context: Context): Int {
        return try {
            val info = getConnectionInfo(context)
            when {
                info.contains("wifi") -> 2
                info.contains("2G") -> 4
                info.contains("3G") -> 5
                info.contains("4G") -> 6
                info.contains("gsm") -> 3
                else -> 0
            }
        } catch (e: Exception) {
            Log.e("CAS", "Catch Get network class:" + e.javaClass.name, e)
            0
        }
    }

    /**
     * Stores the sides independently of orientation so getScreenSize can rebuild the current
     * orientation on each call.
     */
    private fun updateScreenMetrics(context: Context) {
        try {
            val metrics = context.resources.displayMetrics
            if (metrics.widthPixels < metrics.heightPixels) {
                longSide = metrics.heightPixels
                shortSide = metrics.widthPixels
            } else {
                longSide = metrics.widthPixels
                shortSide = metrics.heightPixels
            }
            try {
                // Set before the configuration is read, so if only the inner block fails,
                // screenType stays 4 and the sides are kept.
                screenType = 4
                val size = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
                if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    when (metrics.densityDpi) {
                        DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_DEFAULT, DisplayMetrics.DENSITY_TV, DisplayMetrics.DENSITY_XHIGH -> screenType = 5
                    }
                }
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Get Screen config metrics:" + e.javaClass.name, e)
            }
        } catch (e: Throwable) {
            // If reading the display metrics fails, every screen value is reset to its default.
            screenType = 1
            shortSide = 0
            longSide = 0
            Log.e("CAS", "Catch Get Display metrics:" + e.javaClass.name, e)
        }
    }

    /**
     * Reads the whole error stream as UTF-8. A null stream or a read failure returns an empty
     * string, which sendWinLossRequest treats as having no error body.
     */
    fun readErrorBody(connection: HttpURLConnection): String {
        try {
            val errorStream = connection.errorStream ?: return ""
            BufferedReader(
                InputStreamReader(errorStream, Charsets.UTF_8), 8 * 1024
            ).use {
                return it.readText()
            }
        } catch (e: Exception) {
            Log.e("CAS", "Catch Read Request error:" + e.javaClass.name, e)
        }
        return ""
    }

    /**
     * Scans every seatbid's bid array and returns the first bid whose impid equals auctionId,
     * along with its seat, the top-level bidid, and the currency (defaulting to "USD"). A missing
     * seatbid or bid array throws and is logged, so null means either no match or malformed input.
     */
    fun parseBidResponse(obj: JSONObject, auctionId: String): BidResponse? {
        try {
            val seatBids = obj.getJSONArray("seatbid")
            for (i in 0 until seatBids.length()) {
                val seatBid = seatBids.getJSONObject(i)
                val bids = seatBid.getJSONArray("bid")
                for (j in 0 until bids.length()) {
                    val bid = bids.getJSONObject(j)
                    if (bid.optString("impid") == auctionId) {
                        return BidResponse(
                            bid, seatBid.optString("seat"),
                            obj.optString("bidid"),
                            obj.optString("cur", "USD")
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("CAS", "Catch Create bid response:" + e.javaClass.name, e)
        }
        return null
    }

    /**
     * Both AUCTION_ID and AUCTION_IMP_ID receive the bid's impid.
     */
    fun replaceAuctionMacros(
        url: String,
        clearingPrice: Double,
        status: Int,
        response: BidResponse
    ): String {
        val impId = response.obj.optString("impid")
        // English symbols and the pattern give a dot as the decimal point and at most seven
        // decimals, with no exponent. For example, 0.0123 becomes "0.0123" and 2.0 becomes "2".
        val format =
            DecimalFormat("0.#######", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        // AUCTION_MBR is the clearing price divided by the bid price. A bid price below 0.00001 is
        // treated as 1.0 to avoid dividing by zero. Example: clearing 1.5 with bid price 2.0 gives
        // "0.75".
        return url
            .replace("\${AUCTION_ID}", impId)
            .replace("\${AUCTION_IMP_ID}", impId)
            .replace("\${AUCTION_BID_ID}", response.bidId)
            .replace("\${AUCTION_SEAT_ID}", response.seat)
            .replace("\${AUCTION_AD_ID}", response.obj.optString("adid"))
            .replace("\${AUCTION_CURRENCY}", response.currency)
            .replace("\${AUCTION_PRICE}", format.format(clearingPrice))
            .replace("\${AUCTION_MBR}", format.format(clearingPrice / (if (response.price < 0.00001) 1.0 else response.price)))
            .replace("\${AUCTION_LOSS}", String.format(Locale.ENGLISH, "%d", status))
    }

    /**
     * Each character is picked by SecureRandom from 36 lowercase letters and digits. A length of 0
     * returns an empty string.
     */
    fun generateRandomId(length: Int): String {
        val letterset = ('a'..'z') + ('0'..'9')
        val random = SecureRandom()
        random.nextBytes(ByteArray(length))
        return buildString(length + 1) {
            for (i in 0 until length)
                append(letterset[random.nextInt(letterset.size)])
        }
    }

    /**
     * Blocks the calling thread until a response arrives or a 10-second timeout expires. Any
     * exception, including invalid JSON in a 200 body, is reported through onError as the
     * exception string. The connection is disconnected in finally on every path.
     */
    fun sendWinLossRequest(url: String, callback: BidCallback?, net: String) {
        var connection: HttpURLConnection? = null
        try {
            val startTime = System.currentTimeMillis()
            if (isLoggingEnabled()) {
                val msg = "$net WinLoss call: $url"
                if (MediationManager.isNativeDebugMode)
                    Log.d("CAS", msg)
            }
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("Accept-Charset", "UTF-8")
            connection.setRequestProperty("Content-Language", "tr-TR")
            when (val responseCode = connection.responseCode) {
                // HTTP No reponse to read.
                HttpURLConnection.HTTP_NO_CONTENT -> {
                    if (isLoggingEnabled())
                        if (MediationManager.isNativeDebugMode)
                            Log.d(
                                "CAS", "biddingWinLossRequest no content response : " +
                                        HttpURLConnection.HTTP_NO_CONTENT.toString()
                            )
                    callback?.onSuccess(JSONObject())
                }
                // HTTP OK response to read.
                HttpURLConnection.HTTP_OK -> {
                    // An empty 200 body is passed on as an empty JSONObject rather than parsed.
                    val jsonString = connection.inputStream.use { stream ->
                        stream.bufferedReader(Charsets.UTF_8).readText()
                    }
                    if (isLoggingEnabled()) {
                        val msg = "$net WinLoss response: $jsonString"
                        if (MediationManager.isNativeDebugMode)
                            Log.d("CAS", msg)
                    }
                    callback?.onSuccess(
                        if (jsonString.isEmpty()) JSONObject() else JSONObject(jsonString)
                    )
                }
                // HTTP error response.
                else -> {
                    // The message holds the elapsed time, the status code and the URL, for example
                    // "120 ms Error:500 " followed by the URL.
                    val errorMessage = ((System.currentTimeMillis() - startTime).toString() + " ms") +
                            " Error:" + connection.responseCode + " " + connection.url.toString()
                    val errorJson = readErrorBody(connection)
                    // If the error body is not valid JSON, JSONObject throws, and the error is
                    // reported by the catch below instead of with the status code.
                    if (errorJson.isEmpty())
                        callback?.onError(
                            BidError(
                                responseCode,
                                errorMessage,
                                null
                            )
                        )
                    else
                        callback?.onError(
                            BidError(
                                responseCode,
                                errorMessage, JSONObject(errorJson)
                            )
                        )
                }
            }
        } catch (e: Exception) {
            Log.e("CAS", "Catch WinLose request:" + e.javaClass.name, e)
            callback?.onError(BidError(e.toString()))
        } finally {
            connection?.disconnect()
        }
    }

    private var privacy: String? = null
    private var ipv6Address = ""

    /**
     * The steps before the guard run on every call, so refreshed remote settings replace older
     * values. A null userIP or appName keeps the previous value.
     */
    fun init(context: Context, remoteData: AdsSettingsData) {
        // Collect Data
        remoteData.userIP?.let {
            networkIP = it
        }
        remoteData.appName?.let {
            appName = it
        }
        appCategories = formatJsonArray(remoteData.appCategories, "cat")
        blockedAdCategories = formatJsonArray(remoteData.blockedAdCategories, "bcat")
        privacy = remoteData.privacy
        appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (e: Exception) {
            Log.e("CAS", "Catch Get app version:" + e.javaClass.name, e)
            ""
        }

        if (initialized) return
        initialized = true

        userAgent = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            Log.e("CAS", "Catch Get user agent:" + e.javaClass.name, e)
            ""
        }

        // The one-time steps run in this order: screen metrics, advertising ID, then IP address.
        // The IP steps are skipped when remote settings already supplied an address.
        updateScreenMetrics(context)

        loadAdvertisingId(context)

        // The background fetch starts only when the interface scan found no usable IPv4 address.
        // Its result arrives asynchronously, so networkIP can still be empty right after init
        // returns.
        if (networkIP.isEmpty()) resolveIpAddress()

        if (networkIP.isEmpty()) {
            try {
                Thread(PublicIpFetcher).start()
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Call public API to find global IP:" + e.javaClass.name, e)
            }
        }
    }

    /**
     * Null or empty input gives an empty string. Otherwise the input is split on commas and each
     * item is trimmed, so "a, b" with tag "cat" becomes "cat":["a","b"], followed by a trailing
     * comma.
     */
    private fun formatJsonArray(values: String?, tag: String): String {
        return if (values?.isEmpty() != false) {
            ""
        } else {
            values.split(',').toMutableList().apply {
                for (i in size - 1 downTo 0) {
                    this[i] = this[i].trim()
                }
            }.let {
                "\"$tag\":${JSONArray(it).toString()},"
            }
        }
    }

    /**
     * A cached ID in preferences is used first. Only when it is empty is the advertising ID client
     * queried, and the ID is kept and stored only when limit-ad-tracking is off. If the client
     * class is absent, Class.forName throws, and the Throwable catch logs it, leaving the ID
     * empty.
     */
    private fun loadAdvertisingId(context: Context) {
        try {
            advertisingId = AdsPreferences.getString("advID")
            if (advertisingId.isEmpty()) {
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (info != null && !info.isLimitAdTrackingEnabled) {
                    advertisingId = info.id.orEmpty()
                    AdsPreferences.getPreferences()?.edit()?.putString("advID", info.id)?.apply()
                }
            }
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Google Play services is not available in this device. CAS custom id should be used to become a tester instead of Google Advertising Id.:" + e.javaClass.name, e)
        }
    }

    /**
     * Walks every non-loopback address. IPv4 addresses not starting with "192.168." go to
     * networkIP, so a later match overwrites an earlier one. IPv6 addresses lose any zone suffix
     * after '%' and are uppercased, so "fe80::1%wlan0" becomes "FE80::1". The break leaves only
     * the current interface's loop.
     */
    private fun resolveIpAddress() {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            for (intf in interfaces.toList()) {
                val addrs = intf.inetAddresses
                for (addr in addrs.toList()) {
                    if (!addr.isLoopbackAddress) {
                        var address = addr.hostAddress
                        val delim = address.indexOf(':')
                        if (delim < 0) {
                            // Actually is IPv4
                            // Ignore Local addresses
                            if (!address.startsWith("192.168."))
                                networkIP = address
                        } else {
                            val zoneIndex = address.indexOf('%')
                            if (zoneIndex >= 0) address = address.substring(0, zoneIndex)
                            ipv6Address = address.uppercase(Locale.ENGLISH)
                        }
                        if (networkIP.isNotEmpty() && ipv6Address.isNotEmpty())
                            break
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("CAS", "Catch Get IP Address:" + e.javaClass.name, e)
        }
    }

    fun isLoggingEnabled(): Boolean {
        return false
    }

    // Fetch Public IP if Local IP not valid
    private object PublicIpFetcher : Runnable {
        /**
         * Runs on the separate thread started by init and stores the response body as-is in
         * networkIP. Failures are only logged, leaving the field unchanged.
         */
        override fun run() {
            try {
                val url = URL("http://whatismyip.akamai.com")
                networkIP = String(url.readBytes(), Charsets.UTF_8)
                val msg = "Public API return User IP: $networkIP"
                if (MediationManager.isNativeDebugMode)
                    Log.d("CAS", msg)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Call public API to find global IP:" + e.javaClass.name, e)
            }
        }
    }

}
