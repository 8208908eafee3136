/*
 * Unpacks two string arguments, runs module.exchangeIdToken with them on the IO dispatcher, and
 * returns the result's status and body as a map.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeIdTokenBody(
    private val module: SecureTokenExchangeModule
) {
  suspend operator fun invoke(args: Array<Any?>): Map<String, Any?> {
    // Arguments are positional; a missing index or a non-String value throws before the exchange
    // starts.
    val idToken = args[0] as String
    val sessionId = args[1] as String
    val result = withContext(Dispatchers.IO) {
        module.exchangeIdToken(idToken, sessionId)
      }
    return mapOf(
    "status" to result.status,
    "body" to result.body
  )
  }
}
