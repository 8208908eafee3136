/*
 * Ends the owner's live audio on the main dispatcher, suspending the caller until the end call
 * returns.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SecureTokenExchangeModule.endAudioOnMain(owner: String) = withContext(Dispatchers.Main) {
    liveAudio.end(owner)
}
