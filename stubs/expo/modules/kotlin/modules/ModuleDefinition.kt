/*
 * Stand-in for Expo's module definition DSL and its call path. AsyncFunction declares one
 * () -> KType per argument; callAsync turns the values JavaScript passes into those types (a JS
 * number into an Int, a JS array into a List) and runs the body on the modules queue, a
 * background dispatcher, as Expo does. A value that does not fit rejects the call.
 */
package expo.modules.kotlin.modules

import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

class AsyncFunctionComponent(
  val argTypes: List<() -> KType>,
  val body: suspend (Array<Any?>) -> Any?,
)

class ModuleDefinitionData(
  val name: String,
  val eventNames: List<String>,
  val functions: Map<String, AsyncFunctionComponent>,
  val onActivityEntersForeground: () -> Unit,
  val onActivityEntersBackground: () -> Unit,
) {
  fun callAsync(function: String, args: List<Any?>): Deferred<Any?> = modulesQueue.async {
    val component = functions[function] ?: throw IllegalArgumentException("Function $function not found in $name")
    require(args.size == component.argTypes.size) {
      "Received ${args.size} arguments, but ${component.argTypes.size} was expected"
    }
    val converted = Array(args.size) { convert(args[it], component.argTypes[it](), it) }
    component.body(converted).takeUnless { it == Unit }
  }

  private fun convert(value: Any?, type: KType, index: Int): Any? = when {
    type.classifier == String::class && value is String -> value
    type.classifier == Int::class && value is Number -> value.toInt()
    type.classifier == List::class && value is List<*> ->
      value.map { convert(it, type.arguments.single().type!!, index) }
    else -> throw IllegalArgumentException("Argument at index $index cannot be converted to $type")
  }

  private companion object {
    val modulesQueue = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  }
}

class ModuleDefinitionBuilder {
  private var name = ""
  private val eventNames = mutableListOf<String>()
  private val functions = mutableMapOf<String, AsyncFunctionComponent>()
  private var onForeground: () -> Unit = {}
  private var onBackground: () -> Unit = {}

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    eventNames += names
  }

  fun AsyncFunction(name: String, vararg argTypes: () -> KType, body: suspend (Array<Any?>) -> Any?) {
    functions[name] = AsyncFunctionComponent(argTypes.toList(), body)
  }

  fun OnActivityEntersForeground(block: () -> Unit) {
    onForeground = block
  }

  fun OnActivityEntersBackground(block: () -> Unit) {
    onBackground = block
  }

  fun build() = ModuleDefinitionData(name, eventNames, functions, onForeground, onBackground)
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
