/*
 * Reads a URL and an API key from the argument array, runs module.exchangeApiKey on the IO
 * dispatcher, and wraps the result's status and body in a map.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeApiKeyBody(
    private val module: SecureTokenExchangeModule
) {
  suspend operator fun invoke(args: Array<Any?>): Map<String, Any?> {
    val url = args[0] as String
    val apiKey = args[1] as String
    val result = withContext(Dispatchers.IO) {
        module.exchangeApiKey(url, apiKey)
      }
    // The returned map holds only the keys "status" and "body".
    return mapOf(
    "status" to result.status,
    "body" to result.body
  )
  }
}
