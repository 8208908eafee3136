/*
 * Sends a voice request with no body through voiceHttp and returns its result unchanged.
 */
package il.co.drareren.securetoken

internal fun SecureTokenExchangeModule.executeVoice(
    url: String,
    authorization: String,
): SecureTokenHttpResult = voiceHttp.execute(url, authorization)
