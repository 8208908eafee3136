/*
 * Calls SecureTokenHttpClient's one-shot methods directly against a loopback MockWebServer to pin
 * down its limits. These are the HTTPS rule for non-loopback hosts, the request and response size
 * caps, the checks on authenticated requests, and the message when a sent mutation fails.
 */
package il.co.drareren.securetoken

import java.io.IOException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SecureTokenHttpClientTest {
  private val client = SecureTokenHttpClient()
  private val server = loopbackServer()

  @After
  fun stop() = server.shutdown()

  @Test
  fun plainHttpBeyondLoopbackIsRefused() {
    val error = assertThrows(IllegalArgumentException::class.java) {
      client.postJsonOnce("http://example.invalid/x", "{}")
    }
    assertEquals("Secure token exchange requires HTTPS", error.message)
  }

  @Test
  fun requestOver8KiBIsRefusedUnsent() {
    // 2,731 three-byte characters: within 8,192 characters, over 8,192 bytes.
    val error = assertThrows(IllegalArgumentException::class.java) {
      client.postJsonOnce(server.base, "\"${"€".repeat(2_731)}\"")
    }
    assertEquals("Secure token request is too large", error.message)
    // A request count of zero shows the size check runs before any connection is made.
    assertEquals(0, server.requestCount)
  }

  @Test
  fun responseOver64KiBIsRefused() {
    server.enqueue(MockResponse().setBody("a".repeat(65_536)))
    server.enqueue(MockResponse().setBody("a".repeat(65_537)))
    // 65,536 bytes are accepted in full, so the cap is inclusive; one byte more fails.
    assertEquals(65_536, client.postJsonOnce(server.base, "{}").body.length)
    val error = assertThrows(IOException::class.java) { client.postJsonOnce(server.base, "{}") }
    assertEquals("Secure token response is too large", error.message)
  }

  @Test
  fun authenticatedRequestChecksUrlQueryTokenAndBody() {
    val url = "${server.base}/m?profile=p"
    // Each case breaks one rule: a repeated or missing profile, a fragment, user info, plain http
    // off loopback, a non-Bearer scheme, a token with a space, or a body that is not a JSON
    // object. All of them share one message.
    listOf(
      Triple("${server.base}/m?profile=a&profile=b", "Bearer t", "{}"),
      Triple("${server.base}/m?other=1", "Bearer t", "{}"),
      Triple("$url#fragment", "Bearer t", "{}"),
      Triple(url.replace("//", "//user@"), "Bearer t", "{}"),
      Triple("http://example.invalid/m", "Bearer t", "{}"),
      Triple(url, "Basic t", "{}"),
      Triple(url, "Bearer t u", "{}"),
      Triple(url, "Bearer t", "[]"),
    ).forEach { (badUrl, authorization, body) ->
      val error = assertThrows(IllegalArgumentException::class.java) {
        client.postAuthenticatedJsonOnce(badUrl, authorization, body)
      }
      assertEquals("Invalid secure mutation request", error.message)
    }
    assertEquals(0, server.requestCount)
  }

  @Test
  fun authenticatedFailureSaysOutcomeUnknown() {
    // The server drops the connection after reading the request, so the request arrives but no
    // reply comes back.
    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
    val error = assertThrows(IOException::class.java) {
      client.postAuthenticatedJsonOnce("${server.base}/m", "Bearer t", "{}")
    }
    assertEquals("Secure mutation failed; outcome unknown", error.message)
    // One recorded request shows the request reached the server even though the call failed.
    assertEquals(1, server.requestCount)
  }
}
