/*
 * Wraps a String type lookup as a singleton no-argument function object.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the KType of a String argument.
internal object SecureTokenExchangeStringType : () -> KType {
  override fun invoke(): KType = typeOf<String>()
}
