/*
 * Exposes the reflected List<String> type, String argument included, through a singleton function.
 */
package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object SecureTokenExchangeStringListType : () -> KType {
  override fun invoke(): KType = typeOf<List<String>>()
}
