/*
 * Returns the String type as a KType whenever this object is called.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeKidSessionIdType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
