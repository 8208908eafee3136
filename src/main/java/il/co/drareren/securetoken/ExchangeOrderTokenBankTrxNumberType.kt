/*
 * Returns the reflected String type each time this object is invoked.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object ExchangeOrderTokenBankTrxNumberType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
