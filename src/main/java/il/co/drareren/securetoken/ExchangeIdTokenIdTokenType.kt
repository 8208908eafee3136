package il.co.drareren.securetoken

import kotlin.reflect.KType
import kotlin.reflect.typeOf

// Supplies the KType of a String argument.
internal val exchangeIdTokenIdTokenType: () -> KType = { typeOf<String>() }
