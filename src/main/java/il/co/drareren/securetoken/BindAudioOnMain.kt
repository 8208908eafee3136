/*
 * Switches to the main dispatcher to bind the owner's audio to a peer's stream and tracks; the
 * caller suspends until the bind returns.
 */
package il.co.drareren.securetoken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun SecureTokenExchangeModule.bindAudioOnMain(
    owner: String,
    peer: Int,
    stream: String,
    tracks: List<String>,
) = withContext(Dispatchers.Main) {
    liveAudio.bind(owner, peer, stream, tracks)
}
