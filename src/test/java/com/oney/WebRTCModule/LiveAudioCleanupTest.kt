/*
 * Checks that LiveAudioCleanup.release disposes a track itself when the module's disposeTrack
 * throws. A countdown queued on the WebRTC executor after release must run before the track is
 * checked.
 */
package com.oney.WebRTCModule

import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.webrtc.AudioTrack

@RunWith(RobolectricTestRunner::class)
class LiveAudioCleanupTest {
  @Test
  fun trackIsDisposedDirectlyWhenModuleCannotDisposeIt() {
    val react = ReactApplicationContext(RuntimeEnvironment.getApplication())
    val rtc = WebRTCModule(react)
    val failing = object : GetUserMediaImpl(rtc, react) {
      override fun disposeTrack(id: String) = throw IllegalStateException("native failure")
    }
    val track = AudioTrack()
    failing.tracks["t"] = track
    // Reflection replaces the module's own GetUserMediaImpl with the failing one.
    WebRTCModule::class.java.getDeclaredField("getUserMediaImpl").apply { isAccessible = true }.set(rtc, failing)

    LiveAudioCleanup(rtc).release(null, null, listOf("t"))
    val done = CountDownLatch(1)
    ThreadUtils.runOnExecutor(done::countDown)
    done.await()
    assertTrue(track.isDisposed)
  }
}
