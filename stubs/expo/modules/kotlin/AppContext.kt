/*
 * Stand-in for Expo's AppContext (expo-modules-core cannot run on this JVM): it holds the React
 * context the host hands to its modules and passes the events they send to the JavaScript
 * listeners that the host adds.
 */
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?) {
  private val listeners = mutableListOf<(String, Map<String, Any?>?) -> Unit>()

  fun addListener(listener: (String, Map<String, Any?>?) -> Unit) {
    listeners += listener
  }

  internal fun emit(name: String, body: Map<String, Any?>?) = listeners.forEach { it(name, body) }
}
