/*
 * Invoking this object always produces the KType that describes String.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeOrderTokenOrderTokenType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
