/*
 * Holds the HTTP status code and the body text, which is empty when no body exists.
 */
package il.co.drareren.securetoken

data class SecureTokenHttpResult(
  val status: Int,
  val body: String,
)
