// Stand-in for the ad-configuration server (ad service, not rebuilt): answers GET /app/getAds?appKey=... on
// loopback with the JSON it is given, or with the HTTP status it is given. The app's base URL is a setting.
package host

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class AdConfigServer(private val body: String, private val status: Int = 200) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The app keys that asked, in order. */
    val requests = mutableListOf<String?>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}/"

    fun start(): AdConfigServer {
        server.createContext("/app/getAds") { exchange ->
            requests.add(exchange.requestURI.query?.removePrefix("appKey="))
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        return this
    }

    override fun close() = server.stop(0)
}
