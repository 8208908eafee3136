/*
 * The example: runs the JavaScript calls in the file named by -Dcalls (one JSON array a line: the
 * function name, then its arguments; ["background"] and ["foreground"] send the lifecycle events)
 * against the backend stand-in, and prints each call's result, the events sent and the device
 * state. "{backend}" in a line stands for the backend stand-in's address.
 */
package il.co.drareren.securetoken

import android.media.AudioManager
import backend.EchoBackend
import java.io.File
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExampleHost {
  @Test
  fun run() = EchoBackend().use { backend ->
    val host = Host()
    host.setExchangeUrl("${backend.url}/api/exchange")
    File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }.forEach { line ->
      println("> $line")
      val call = JSONArray(line.replace("{backend}", backend.url))
      val args = (1 until call.length()).map { fromJs(call.get(it)) }
      when (val name = call.getString(0)) {
        "background" -> host.definition.onActivityEntersBackground()
        "foreground" -> host.definition.onActivityEntersForeground()
        else -> host.call(name, *args.toTypedArray()).fold(
          { println("  resolved: $it") },
          { println("  rejected: ${it.message}") },
        )
      }
      host.awaitWebRtc()
      host.events.forEach { (name, body) -> println("  event: $name $body") }
      host.events.clear()
      val mode = if (host.audio.mode == AudioManager.MODE_IN_COMMUNICATION) "in-communication" else "normal"
      println("  device: mode=$mode route=${host.route()} microphone tracks open=${host.rtc.openTrackIds()}")
    }
  }

  // As the JavaScript bridge hands values over: numbers as doubles, arrays as lists.
  private fun fromJs(value: Any?): Any? = when (value) {
    is Number -> value.toDouble()
    is JSONArray -> (0 until value.length()).map { fromJs(value.get(it)) }
    else -> value
  }
}
