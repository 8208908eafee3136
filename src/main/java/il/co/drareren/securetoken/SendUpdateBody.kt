/*
 * Casts the first argument to a String and passes it to module.sendUpdate on the main dispatcher.
 * The caller suspends until that call finishes, and nothing is returned.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendUpdateBody(
    private val module: SecureTokenExchangeModule
) {
  suspend operator fun invoke(args: Array<Any?>) {
    val message = args[0] as String
    withContext(Dispatchers.Main) {
        module.sendUpdate(message)
      }
  }
}
