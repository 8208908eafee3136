/*
 * Returns the reflected Kotlin type of String whenever this object is invoked.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeApiKeyUrlType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
