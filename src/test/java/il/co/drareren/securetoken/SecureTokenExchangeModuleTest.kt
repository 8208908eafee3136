/*
 * Drives the module end to end under Robolectric. Each request test queues one 201 "ok" reply on a
 * loopback MockWebServer, calls the function through Host, checks the resolved map and then
 * inspects the request the server recorded. The live audio tests check the phone's audio mode, its
 * route and the open WebRTC tracks and streams after begin, capture, bind and end, and they call
 * awaitWebRtc before reading WebRTC state. JUnit builds a fresh instance, and so a fresh Host and
 * server, for every test, and each server is shut down afterwards.
 */
package il.co.drareren.securetoken

import android.media.AudioManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Calls each function by its JavaScript name through the module's definition, as JavaScript would. */
@RunWith(RobolectricTestRunner::class)
class SecureTokenExchangeModuleTest {
  private val host = Host()
  private val server = loopbackServer()

  @After
  fun stop() = server.shutdown()

  /**
   * A call that rejects, or that resolves to anything but exactly status 201 and body ok, fails
   * here before the request is inspected.
   */
  private fun exchanged(name: String, vararg args: Any?): RecordedRequest {
    server.enqueue(MockResponse().setResponseCode(201).setBody("ok"))
    assertEquals(mapOf("status" to 201, "body" to "ok"), host.call(name, *args).getOrThrow())
    return server.takeRequest()
  }

  @Test
  fun postJson() {
    val request = exchanged("postJson", "${server.base}/p", """{"a":1}""")
    assertEquals("/p", request.path)
    assertEquals("""{"a":1}""", request.body.readUtf8())
    // A plain postJson sends no Authorization header.
    assertNull(request.getHeader("Authorization"))
  }

  @Test
  fun postAuthenticatedJson() {
    // The query is kept as given, and the Authorization value is forwarded unchanged.
    val request = exchanged("postAuthenticatedJson", "${server.base}/m?profile=x", "Bearer t0k=", "{}")
    assertEquals("/m?profile=x", request.path)
    assertEquals("Bearer t0k=", request.getHeader("Authorization"))
  }

  @Test
  fun voiceLiveStatus() {
    val request = exchanged("voiceLiveStatus", "${server.base}/api/audio/voice-live/status?profile=p", "Bearer t")
    // The request line shows a GET with the query intact.
    assertEquals("GET /api/audio/voice-live/status?profile=p HTTP/1.1", request.requestLine)
    assertEquals("Bearer t", request.getHeader("Authorization"))
  }

  @Test
  fun voiceLiveSession() {
    val request = exchanged(
      "voiceLiveSession", "${server.base}/api/audio/voice-live/session?profile=p", "Bearer t", """{"v":1}""",
    )
    // Same URL shape as status, but sent as a POST with the third argument as its body.
    assertEquals("POST /api/audio/voice-live/session?profile=p HTTP/1.1", request.requestLine)
    assertEquals("""{"v":1}""", request.body.readUtf8())
  }

  @Test
  fun exchangeIdToken() {
    // The exchange URL comes from meta-data, so it must be set before the call.
    host.setExchangeUrl("${server.base}/x")
    val request = exchanged("exchangeIdToken", "id", "s")
    assertEquals("/x", request.path)
    assertEquals("""{"idToken":"id","sessionId":"s"}""", request.body.readUtf8())
  }

  @Test
  fun exchangeUrlMustBeConfigured() {
    // Without setExchangeUrl, exchangeUrl finds no meta-data entry and the call rejects.
    val error = host.call("exchangeIdToken", "id", "s").exceptionOrNull()
    assertEquals("Secure token exchange URL is not configured", error?.message)
  }

  @Test
  fun exchangeKid() {
    host.setExchangeUrl("${server.base}/x")
    val request = exchanged("exchangeKid", "k", "u", "s")
    assertEquals("/x", request.path)
    assertEquals("""{"kid":"k","userId":"u","sessionId":"s"}""", request.body.readUtf8())
  }

  @Test
  fun exchangeOrderToken() {
    val request = exchanged("exchangeOrderToken", "${server.base}/o", "ot", "42")
    assertEquals("/o", request.path)
    // bankTrxNumber stays a JSON string even when it looks numeric.
    assertEquals("""{"orderToken":"ot","bankTrxNumber":"42"}""", request.body.readUtf8())
  }

  @Test
  fun exchangeApiKey() {
    assertEquals("""{"apiKey":"key"}""", exchanged("exchangeApiKey", "${server.base}/k", "key").body.readUtf8())
  }

  @Test
  fun exchange() {
    // JavaScript passes 7.0, and the module sends it as the integer 7.
    assertEquals("""{"code":7}""", exchanged("exchange", "${server.base}/c", 7.0).body.readUtf8())
  }

  @Test
  fun sendUpdate() {
    assertNull(host.call("sendUpdate", "hi").getOrThrow())
    assertEquals(listOf("onUpdate" to mapOf("message" to "hi")), host.events)
  }

  @Test
  fun liveAudioSession() {
    // Peer connection 1 is opened first; capture is later called with 1.0, and the end of the
    // session is expected to close this peer.
    val peer = host.rtc.peerConnectionInit(1)
    host.call("beginLiveAudio", "me").getOrThrow()
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, host.audio.mode)
    // Beginning switches the route from Host's earpiece to the speaker.
    assertEquals("speaker", host.route())
    val captured = host.call("captureLiveAudio", "me", 1.0).getOrThrow() as Map<*, *>
    assertEquals("stream-1", captured["streamId"])
    assertEquals("audio-1", ((captured["tracks"] as List<*>).single() as Map<*, *>)["id"])
    assertEquals(listOf("audio-1"), host.rtc.openTrackIds())

    host.call("endLiveAudio", "me").getOrThrow()
    host.awaitWebRtc()
    // Ending releases every track and stream and restores normal mode and the earpiece.
    assertEquals(emptyList<String>(), host.rtc.openTrackIds() + host.rtc.openStreamIds())
    assertTrue(peer.isClosed)
    assertEquals(AudioManager.MODE_NORMAL, host.audio.mode)
    assertEquals("earpiece", host.route())
    val focus = shadowOf(host.audio)
    // The focus request abandoned on end is the same object that was requested on begin.
    assertSame(focus.lastAudioFocusRequest.audioFocusRequest, focus.lastAbandonedAudioFocusRequest)
  }

  @Test
  fun bindLiveAudio() {
    host.call("beginLiveAudio", "me").getOrThrow()
    repeat(2) { // captured by the app through WebRTC itself
      host.rtc.getUserMedia(Arguments.createMap().apply { putMap("audio", Arguments.createMap()) }, Callback {}, Callback {})
    }
    // Waiting lets both getUserMedia calls finish, leaving stream-1 with audio-1 and stream-2 with
    // audio-2.
    host.awaitWebRtc()
    assertNull(host.call("bindLiveAudio", "me", 1.0, "stream-1", listOf("audio-1")).getOrThrow())
    // A caller other than the owner "me" is rejected, and afterwards only audio-1 remains open.
    val stolen = host.call("bindLiveAudio", "other", 2.0, "stream-2", listOf("audio-2"))
    assertEquals("Live audio ownership expired", stolen.exceptionOrNull()?.message)
    host.awaitWebRtc()
    assertEquals(listOf("audio-1"), host.rtc.openTrackIds())

    host.call("endLiveAudio", "me").getOrThrow()
    host.awaitWebRtc()
    assertEquals(emptyList<String>(), host.rtc.openTrackIds() + host.rtc.openStreamIds())
  }

  @Test
  fun backgroundEndsSessionAndRefusesLiveAudio() {
    host.call("beginLiveAudio", "me").getOrThrow()
    // Backgrounding ends the session at once, and begin stays refused until the foreground event.
    host.definition.onActivityEntersBackground()
    assertEquals(AudioManager.MODE_NORMAL, host.audio.mode)
    assertEquals("Live audio unavailable", host.call("beginLiveAudio", "me").exceptionOrNull()?.message)
    host.definition.onActivityEntersForeground()
    assertTrue(host.call("beginLiveAudio", "me").isSuccess)
  }
}
