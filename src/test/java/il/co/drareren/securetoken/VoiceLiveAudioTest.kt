/*
 * Exercises VoiceLiveAudio both through the module's instance and through Host calls. It covers
 * one session at a time, sessions ending on focus loss or on a failed capture, the speakerphone
 * route taken when the API level is given as R, and refusal of every step while foreground is
 * false. Endings are checked through the audio mode and the route that Host reports.
 */
package il.co.drareren.securetoken

import android.Manifest
import android.media.AudioManager
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VoiceLiveAudioTest {
  private val host = Host()
  private val liveAudio = host.module.liveAudio

  @Test
  fun secondBeginIsRefused() {
    liveAudio.begin("a")
    // The second owner is refused, and the first session's mode stays in communication.
    val error = assertThrows(IllegalStateException::class.java) { liveAudio.begin("b") }
    assertEquals("Live audio unavailable", error.message)
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, host.audio.mode)
  }

  @Test
  fun focusLossEndsSession() {
    liveAudio.begin("a")
    shadowOf(host.audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
    assertEquals(AudioManager.MODE_NORMAL, host.audio.mode)
    assertEquals("earpiece", host.route())
    // A new begin succeeds, which shows the focus loss freed the session.
    liveAudio.begin("b")
  }

  @Test
  fun failedCaptureEndsSession() {
    // Without microphone permission, begin still succeeds, but capture fails and that failure ends
    // the session.
    shadowOf(host.app).denyPermissions(Manifest.permission.RECORD_AUDIO)
    host.call("beginLiveAudio", "a").getOrThrow()
    assertEquals("Live capture failed", host.call("captureLiveAudio", "a", 1.0).exceptionOrNull()?.message)
    assertEquals(AudioManager.MODE_NORMAL, host.audio.mode)
  }

  @Test
  fun legacySpeakerphoneRouteIsRestored() {
    val legacy = VoiceLiveAudio({ host.react }, Build.VERSION_CODES.R)
    legacy.begin("a")
    assertTrue(host.audio.isSpeakerphoneOn)
    // The route stays on the earpiece because this path turns on the speakerphone instead of
    // changing the communication device.
    assertEquals("earpiece", host.route())
    legacy.end("a")
    assertFalse(host.audio.isSpeakerphoneOn)
  }

  @Test
  fun nothingProceedsInTheBackground() {
    host.call("beginLiveAudio", "a").getOrThrow()
    // Setting the flag directly skips the background hook's end call.
    liveAudio.foreground = false
    assertEquals("Live audio ownership expired", host.call("captureLiveAudio", "a", 1.0).exceptionOrNull()?.message)
    val bind = host.call("bindLiveAudio", "a", 1.0, "s", listOf("t"))
    assertEquals("Live audio ownership expired", bind.exceptionOrNull()?.message)
    assertEquals(emptyList<String>(), host.rtc.openTrackIds())
    assertThrows(IllegalStateException::class.java) { liveAudio.begin("b") }
  }
}
