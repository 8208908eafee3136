/*
 * Casts three positional string arguments to kid, userId and sessionId. It then calls
 * module.exchangeKid with them on the IO dispatcher and maps the result's status and body.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeKidBody(
    private val module: SecureTokenExchangeModule
) {
  suspend operator fun invoke(args: Array<Any?>): Map<String, Any?> {
    val kid = args[0] as String
    val userId = args[1] as String
    val sessionId = args[2] as String
    // The caller suspends here until the exchange on the IO dispatcher finishes, and then it
    // resumes in its own context.
    val result = withContext(Dispatchers.IO) {
        module.exchangeKid(kid, userId, sessionId)
      }
    return mapOf(
    "status" to result.status,
    "body" to result.body
  )
  }
}
