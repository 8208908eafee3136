/*
 * Invoking this object always yields the reflected Kotlin type for String.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeKidUserIdType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
