/*
 * Returns the reflected Kotlin type of String on every invocation of this object.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeOrderTokenTargetUrlType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
