/*
 * Returns the reflected Kotlin type of Int, not String, each time this object is invoked.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeCodeType : () -> KType {
  override fun invoke(): KType {
    return typeOf<Int>()
  }
}
