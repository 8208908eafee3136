/*
 * Suspends while liveAudio captures audio for the owner and peer, then returns its result map
 * unchanged.
 */
package il.co.drareren.securetoken

internal suspend fun SecureTokenExchangeModule.captureAudio(
    owner: String,
    peer: Int,
): Map<String, Any> = liveAudio.capture(owner, peer)
