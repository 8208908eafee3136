/*
 * Runs one exclusive live voice session on the device audio system and its WebRTC microphone
 * capture, keyed by a caller-supplied owner id. begin records the current audio mode and route,
 * takes transient voice-communication focus and routes output to the loudspeaker. capture then
 * opens a WebRTC audio stream and binds its peer, stream and track ids to that owner. end releases
 * those media ids and restores the recorded audio state. Focus loss, a failed capture or an owner
 * mismatch all funnel into end, so every later call must present the same id that begin stored.
 */
package il.co.drareren.securetoken

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.oney.WebRTCModule.LiveAudioCleanup
import com.oney.WebRTCModule.WebRTCModule
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class VoiceLiveAudio @JvmOverloads constructor(
  private val context: () -> ReactApplicationContext?,
  private val sdkInt: Int = Build.VERSION.SDK_INT,
) {
  // Any focus loss (negative change) ends the live session.
  private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
    if (change < 0) end()
  }
  private var manager: AudioManager? = null
  private var focus: AudioFocusRequest? = null
  private var previousMode = AudioManager.MODE_NORMAL
  private var previousSpeaker = false
  private var previousCommunicationDevice: AudioDeviceInfo? = null
  private var communicationRouteChanged = false
  private var legacySpeakerRouteChanged = false
  private var cleanup: LiveAudioCleanup? = null
  private var owner: String? = null
  private var stream: String? = null
  private var tracks: List<String> = emptyList()
  private var peer: Int? = null

  /**
   * begin, bind and capture refuse to proceed while this is false; clearing it does not end a
   * running session by itself.
   */
  var foreground = true

  fun begin(id: String) {
    if (!foreground || owner != null) {
      throw IllegalStateException("Live audio unavailable")
    }
    val audio = context()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
      ?: throw IllegalStateException("Live audio unavailable")
    // owner is set before any audio change so that end, which returns at once when owner is null,
    // can undo a half-finished begin.
    owner = id
    manager = audio
    // These snapshots are taken before anything is changed, because end restores exactly these
    // values.
    previousMode = audio.mode
    previousSpeaker = audio.isSpeakerphoneOn
    previousCommunicationDevice = if (sdkInt >= VERSION_CODES.S) audio.communicationDevice else null
    communicationRouteChanged = false
    legacySpeakerRouteChanged = false
    try {
      val granted = if (sdkInt >= VERSION_CODES.O) {
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
          .setAudioAttributes(
            AudioAttributes.Builder()
              .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
              .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
              .build(),
          )
          .setOnAudioFocusChangeListener(focusListener)
          .build()
        // The request is kept because abandoning focus on API 26+ needs the same AudioFocusRequest
        // object.
        focus = request
        audio.requestAudioFocus(request)
      } else {
        @Suppress("DEPRECATION")
        audio.requestAudioFocus(
          focusListener,
          AudioManager.STREAM_VOICE_CALL,
          AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
        )
      }
      // Any result other than granted aborts the session through the catch below.
      if (granted != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        throw IllegalStateException("Audio focus denied")
      }
      audio.mode = AudioManager.MODE_IN_COMMUNICATION
      if (sdkInt >= VERSION_CODES.S) {
        // Route to the loudspeaker unless an external device is already in use.
        val current = audio.communicationDevice
        // An external device, such as a headset, is left alone; only a null route or a built-in
        // earpiece or speaker is switched.
        if (current == null || current.type in setOf(
            AudioDeviceInfo.TYPE_BUILTIN_EARPIECE,
            AudioDeviceInfo.TYPE_BUILTIN_SPEAKER,
          )
        ) {
          val speaker = audio.availableCommunicationDevices.firstOrNull {
            it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
          }
          // If no built-in speaker is offered, the route stays as it was and the flag stays false,
          // so end does not touch it.
          if (speaker != null) {
            if (!audio.setCommunicationDevice(speaker)) {
              throw IllegalStateException("Live speaker route unavailable")
            }
            communicationRouteChanged = true
          }
        }
      } else if (!audio.isBluetoothScoOn && !audio.isWiredHeadsetOn) {
        @Suppress("DEPRECATION")
        audio.isSpeakerphoneOn = true
        legacySpeakerRouteChanged = true
      }
    } catch (error: Exception) {
      // end releases focus and restores the mode before the original error is rethrown.
      end()
      throw error
    }
  }

  /**
   * Stores the peer, stream and track ids that end later releases, but only while the same owner
   * is still in the foreground.
   */
  fun bind(
    id: String,
    pc: Int,
    media: String,
    ids: List<String>,
  ) {
    if (id != owner || !foreground) {
      // Nothing holds these freshly captured ids once ownership is lost, so they are released here
      // before throwing.
      release(pc, media, ids)
      throw IllegalStateException("Live audio ownership expired")
    }
    peer = pc
    stream = media
    tracks = ids
  }

  /**
   * Suspends until getUserMedia reports success or failure, then resumes with the stream id, a
   * matching react tag and the raw track list.
   */
  suspend fun capture(id: String, pc: Int): Map<String, Any> =
    suspendCancellableCoroutine { continuation ->
      if (!foreground || owner != id) {
        throw IllegalStateException("Live audio ownership expired")
      }
      peer = pc
      val module = context()?.getNativeModule(WebRTCModule::class.java)
        ?: throw IllegalStateException("WebRTC unavailable")
      // Kept so that release uses the same WebRTC module that produced the stream.
      cleanup = LiveAudioCleanup(module)
      module.getUserMedia(
        Arguments.createMap().apply { putMap("audio", Arguments.createMap()) },
        Callback { arguments ->
          val captured = arguments[0] as String
          val captureTracks = arguments[1] as ReadableArray
          // Tracks whose map or "id" entry is missing are skipped.
          val ids = (0 until captureTracks.size()).mapNotNull { index ->
            captureTracks.getMap(index)?.getString("id")
          }
          // Posting to the main looper keeps bind and end on the main thread, whichever thread the
          // callback arrives on.
          Handler(Looper.getMainLooper()).post {
            try {
              bind(id, pc, captured, ids)
              // If the caller was cancelled during capture, the bound stream is released at once
              // instead of being returned.
              if (!continuation.isActive) {
                end(id)
                return@post
              }
              continuation.resume(
                mapOf(
                  "streamId" to captured,
                  "streamReactTag" to captured,
                  "tracks" to captureTracks.toArrayList(),
                ),
              )
            } catch (error: Exception) {
              // A failing bind has already released the tracks; the caller gets one generic error.
              if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException("Live capture cancelled"))
              }
            }
          }
        },
        Callback {
          Handler(Looper.getMainLooper()).post {
            // A failed capture ends the whole session, restoring audio as well.
            end(id)
            if (continuation.isActive) continuation.resumeWithException(
              IllegalStateException("Live capture failed"),
            )
          }
        },
      )
    }

  private fun release(pc: Int?, media: String?, ids: List<String>) {
    // Without a stored cleanup object, one is built from the current WebRTC module; if neither
    // exists, nothing is released.
    val releaser = cleanup ?: runCatching {
      context()?.getNativeModule(WebRTCModule::class.java)?.let(::LiveAudioCleanup)
    }.getOrNull() ?: return
    runCatching { releaser.release(pc, media, ids) }
  }

  fun end(id: String? = null) {
    val current = owner ?: return
    // A stale call carrying an older id cannot end a newer session; end() with no id ends whatever
    // session is running.
    if (id != null && id != current) return
    owner = null
    // Media is released first; each audio restore step below runs in its own runCatching so one
    // failure does not skip the rest.
    release(peer, stream, tracks)
    peer = null
    stream = null
    tracks = emptyList()
    val audio = manager ?: return
    runCatching {
      if (sdkInt >= VERSION_CODES.S && communicationRouteChanged) {
        // The recorded device is restored if there was one; otherwise the override is cleared.
        previousCommunicationDevice?.let(audio::setCommunicationDevice) ?: audio.clearCommunicationDevice()
      } else if (sdkInt < VERSION_CODES.S && legacySpeakerRouteChanged) {
        @Suppress("DEPRECATION")
        audio.isSpeakerphoneOn = previousSpeaker
      }
    }
    runCatching { audio.mode = previousMode }
    runCatching {
      if (sdkInt >= VERSION_CODES.O) focus?.let(audio::abandonAudioFocusRequest)
      else {
        @Suppress("DEPRECATION")
        audio.abandonAudioFocus(focusListener)
      }
    }
    manager = null
    focus = null
    previousCommunicationDevice = null
    communicationRouteChanged = false
    legacySpeakerRouteChanged = false
  }
}
