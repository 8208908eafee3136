/*
 * Starts live audio for an owner on the caller's own thread, unlike binding and ending, which
 * switch to the main dispatcher.
 */
package il.co.drareren.securetoken

internal fun SecureTokenExchangeModule.beginAudio(owner: String) {
    liveAudio.begin(owner)
}
