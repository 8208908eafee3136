/*
 * Stand-in for Expo's Module base class: the registry (here the host) sets appContext, then reads
 * definition(); sendEvent hands an event to the JavaScript listeners of the app context.
 */
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData

  fun sendEvent(name: String, body: Map<String, Any?>? = null) = appContext.emit(name, body)
}
