/*
 * Backend stand-in for the example: a small HTTP server on the loopback address that answers every
 * request with 200 and a JSON object of what it received: method, path with query, the
 * Authorization header and the body.
 */
package backend

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

class EchoBackend : AutoCloseable {
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  val url: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

  init {
    server.createContext("/") { exchange ->
      val answer = JSONObject()
        .put("method", exchange.requestMethod)
        .put("path", exchange.requestURI.toString())
        .put("authorization", exchange.requestHeaders.getFirst("Authorization") ?: JSONObject.NULL)
        .put("body", exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        .toString()
        .toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(200, answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
  }

  override fun close() = server.stop(0)
}
