// Stand-in for the SDK maker's remote settings server, written for this project: not the real one.
package com.cleversolutions.stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Answers GET ?id=<app key> with the settings JSON kept for that key, or 404 for a key it does not
 * know. Listens on 127.0.0.1 at a free port.
 */
class SettingsServer {
    private val settings = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/settings"

    init {
        server.createContext("/settings") { exchange ->
            val query = exchange.requestURI.rawQuery.orEmpty().split('&')
                .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            val body = synchronized(settings) { settings[query["id"]] }?.toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1L)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
    }

    fun put(appKey: String, json: String) {
        synchronized(settings) { settings[appKey] = json }
    }

    fun stop() = server.stop(0)
}
