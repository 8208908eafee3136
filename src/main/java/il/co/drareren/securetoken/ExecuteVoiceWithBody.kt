/*
 * Sends a voice request that carries a body, using voiceHttp's execute overload that takes one.
 */
package il.co.drareren.securetoken

internal fun SecureTokenExchangeModule.executeVoiceWithBody(
    url: String,
    authorization: String,
    body: String,
): SecureTokenHttpResult = voiceHttp.execute(url, authorization, body)
