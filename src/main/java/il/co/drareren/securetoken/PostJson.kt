/*
 * Posts a JSON body with no authorization by delegating to httpClient and returning its result as
 * is.
 */
package il.co.drareren.securetoken

internal fun SecureTokenExchangeModule.postJson(
    url: String,
    body: String,
): SecureTokenHttpResult = httpClient.postJsonOnce(url, body)
