/*
 * Exposes the reflected Int type through a singleton no-argument function object.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object SecureTokenExchangeIntType : () -> KType {
  override fun invoke(): KType = typeOf<Int>()
}
