/*
 * Invoking this object always yields the reflected Kotlin type for String.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SecureTokenExchangeModuleInlinedCoroutine17 : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
