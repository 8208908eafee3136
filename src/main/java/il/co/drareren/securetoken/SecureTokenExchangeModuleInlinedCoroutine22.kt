/*
 * Returns the reflected String type each time this object is invoked.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

object SecureTokenExchangeModuleInlinedCoroutine22 : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}
