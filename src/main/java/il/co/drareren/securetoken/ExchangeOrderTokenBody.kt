/*
 * Takes a target URL, an order token and a bank transaction number as strings. It runs
 * module.exchangeOrderToken with them on the IO dispatcher and returns the status and body in a
 * map.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExchangeOrderTokenBody(
    private val module: SecureTokenExchangeModule
) {
  suspend operator fun invoke(args: Array<Any?>): Map<String, Any?> {
    val targetUrl = args[0] as String
    val orderToken = args[1] as String
    val bankTrxNumber = args[2] as String
    // The arguments reach exchangeOrderToken in the same order as args: index 0, then 1, then 2.
    val result = withContext(Dispatchers.IO) {
        module.exchangeOrderToken(targetUrl, orderToken, bankTrxNumber)
      }
    return mapOf(
    "status" to result.status,
    "body" to result.body
  )
  }
}
