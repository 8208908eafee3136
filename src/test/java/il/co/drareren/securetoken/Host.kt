/*
 * The host's part, as Expo and the app play it under Robolectric: a ReactApplicationContext
 * holding the WebRTC stand-in, a phone whose communication route is the earpiece with the speaker
 * beside it, microphone permission granted, and SecureTokenExchangeModule created with that
 * context. call dispatches a JavaScript call by name while the main looper runs.
 */
package il.co.drareren.securetoken

import android.Manifest
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.oney.WebRTCModule.ThreadUtils
import com.oney.WebRTCModule.WebRTCModule
import expo.modules.kotlin.AppContext
import java.net.InetAddress
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

class Host {
  val app = RuntimeEnvironment.getApplication()
  val audio = app.getSystemService(AudioManager::class.java)!!
  val react = ReactApplicationContext(app)
  val rtc = WebRTCModule(react)
  val module = SecureTokenExchangeModule()
  val events = mutableListOf<Pair<String, Map<String, Any?>?>>()

  init {
    react.addNativeModule(rtc)
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    val earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build()
    val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
    shadowOf(audio).setAvailableCommunicationDevices(listOf(earpiece, speaker))
    audio.setCommunicationDevice(earpiece)
    module.appContext = AppContext(react).apply { addListener { name, body -> events += name to body } }
  }

  val definition = module.definition()

  fun setExchangeUrl(url: String) {
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
      Bundle().apply { putString("il.co.drareren.securetoken.EXCHANGE_URL", url) }
  }

  fun call(name: String, vararg args: Any?): Result<Any?> {
    val call = definition.callAsync(name, args.toList())
    while (!call.isCompleted) idle()
    return runBlocking { runCatching { call.await() } }
  }

  /** Lets the WebRTC executor finish its work, then runs what it posted to the main looper. */
  fun awaitWebRtc() {
    val done = CountDownLatch(1)
    ThreadUtils.runOnExecutor(done::countDown)
    done.await()
    idle()
  }

  private fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(1)
  }

  fun route() = when (audio.communicationDevice?.type) {
    AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "speaker"
    AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "earpiece"
    else -> "none"
  }
}

fun loopbackServer() = MockWebServer().apply { start(InetAddress.getLoopbackAddress(), 0) }

val MockWebServer.base get() = "http://${InetAddress.getLoopbackAddress().hostAddress}:$port"
