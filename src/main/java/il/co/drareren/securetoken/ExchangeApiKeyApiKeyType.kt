/*
 * Invoking this object always yields the KType that describes String.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeApiKeyApiKeyType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
