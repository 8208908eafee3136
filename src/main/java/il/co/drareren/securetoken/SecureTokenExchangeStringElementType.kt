/*
 * Gives the String KType through its own singleton, separate from SecureTokenExchangeStringType.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object SecureTokenExchangeStringElementType : () -> KType {
  override fun invoke(): KType = typeOf<String>()
}
