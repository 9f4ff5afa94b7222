// Stand-in for the ad networks' OpenRTB bid servers (AdColony, Audience Network, myTarget, Vungle),
// written for this project's tests: not a real exchange.
package com.cleversolutions.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Listens on 127.0.0.1 at [url]. A POST to /<network>/... gets one bid per imp at the price set for
 * that network (none set: 204, no bid); each bid's nurl and lurl point back here with the
 * ${AUCTION_PRICE} and ${AUCTION_LOSS} macros; the notice GETs are kept for [nextNotice] and each
 * network's last request for [lastRequest].
 */
class BidServer : AutoCloseable {
    private val prices = ConcurrentHashMap<String, Double>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    private val notices = LinkedBlockingQueue<String>()
    private val requests = ConcurrentHashMap<String, JSONObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun setPrice(network: String, price: Double) {
        prices[network] = price
    }

    /** The last bid request body a network posted; null if none came. */
    fun lastRequest(network: String): JSONObject? = requests[network]

    /** Path and query of the next notice received, waiting up to 10 s; null if none came. */
    fun nextNotice(): String? = notices.poll(10, TimeUnit.SECONDS)

    private fun handle(exchange: HttpExchange) {
        val network = exchange.requestURI.path.trim('/').substringBefore('/')
        if (exchange.requestMethod == "GET") {
            notices.add(exchange.requestURI.toString())
            exchange.sendResponseHeaders(204, -1)
            return
        }
        val request = JSONObject(exchange.requestBody.bufferedReader().use { it.readText() })
        requests[network] = request
        val price = prices[network]
        if (price == null) {
            exchange.sendResponseHeaders(204, -1)
            return
        }
        val imps = request.getJSONArray("imp")
        val bids = JSONArray()
        for (i in 0 until imps.length()) {
            val impId = imps.getJSONObject(i).getString("id")
            bids.put(JSONObject()
                .put("id", "$impId-$i")
                .put("impid", impId)
                .put("price", price)
                .put("adm", "$network markup for $impId")
                .put("nurl", "$url/$network/win?price=\${AUCTION_PRICE}")
                .put("lurl", "$url/$network/loss?price=\${AUCTION_PRICE}&reason=\${AUCTION_LOSS}"))
        }
        val answer = JSONObject()
            .put("id", request.optString("id"))
            .put("bidid", request.optString("id"))
            .put("cur", "USD")
            .put("seatbid", JSONArray().put(JSONObject().put("seat", network).put("bid", bids)))
            .toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }

    override fun close() {
        server.stop(0)
    }
}
