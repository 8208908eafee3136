/*
 * Converts a positional argument array into a typed exchange call that runs on the main
 * dispatcher.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Unpacks the String and numeric arguments and runs the exchange on the main dispatcher.
internal suspend fun SecureTokenExchangeModule.exchangeOnMain(args: Array<Any?>): Any? {
  val endpoint = args[0] as String
  // Any Number is accepted and narrowed by toInt(), so a Double or Long is never rejected here.
  val code = (args[1] as Number).toInt()
  return withContext(Dispatchers.Main) {
    exchange(endpoint, code)
  }
}
