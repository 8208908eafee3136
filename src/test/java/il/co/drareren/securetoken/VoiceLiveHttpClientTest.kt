/*
 * Checks that VoiceLiveHttpClient.execute refuses malformed requests without sending them and
 * rejects oversized replies, both with the same outcome-unknown IOException message.
 */
package il.co.drareren.securetoken

import java.io.IOException
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class VoiceLiveHttpClientTest {
  private val client = VoiceLiveHttpClient()
  private val server = loopbackServer()

  @After
  fun stop() = server.shutdown()

  private fun assertFails(url: String, authorization: String = "Bearer t", body: String? = null) {
    val error = assertThrows(IOException::class.java) { client.execute(url, authorization, body) }
    assertEquals("Voice live request failed; outcome unknown; do not retry automatically", error.message)
  }

  @Test
  fun badRequestsFailUnsent() {
    val status = "${server.base}/api/audio/voice-live/status?profile=p"
    // The requests refused in turn are a body on the status path, the session path with no body, a
    // repeated profile and a token containing a space.
    assertFails(status, body = "{}")
    assertFails(status.replace("status", "session"))
    assertFails("$status&profile=q")
    assertFails(status, authorization = "Bearer bad token")
    assertEquals(0, server.requestCount)
  }

  @Test
  fun responseOver128KiBFails() {
    // 131,073 bytes is one byte over 128 KiB.
    server.enqueue(MockResponse().setBody("a".repeat(131_073)))
    assertFails("${server.base}/api/audio/voice-live/status?profile=p")
  }
}
