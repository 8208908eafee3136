/*
 * Returns the reflected Kotlin type of String every time this object is invoked.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeIdTokenSessionIdType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
