/*
 * Posts a JSON body with an authorization value by delegating directly to httpClient and returning
 * its result unchanged.
 */
package il.co.drareren.securetoken

internal fun SecureTokenExchangeModule.postAuthenticatedJson(
    url: String,
    authorization: String,
    body: String,
): SecureTokenHttpResult = httpClient.postAuthenticatedJsonOnce(url, authorization, body)
