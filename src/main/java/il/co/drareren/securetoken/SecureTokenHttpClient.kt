/*
 * Sends one JSON POST through OkHttp and returns its status and body, with size caps in both
 * directions. Both public methods check the URL first: it must be HTTPS, or plain HTTP to a
 * loopback host. They then share executePost, which sends a one-shot body synchronously and passes
 * the response to readBoundedResponse. The default client never follows redirects, retries after a
 * connection failure or answers auth challenges, so a call is not replayed.
 */
package il.co.drareren.securetoken

import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit

import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import okio.BufferedSink

class SecureTokenHttpClient(
  private val client: OkHttpClient = buildClient(),
) {
  fun postJsonOnce(
    url: String,
    jsonBody: String,
  ): SecureTokenHttpResult {
    val parsedUrl = url.toHttpUrl()
    require(parsedUrl.isHttps || (parsedUrl.scheme == "http" && parsedUrl.host in LOOPBACK_HOSTS)) {
      "Secure token exchange requires HTTPS"
    }
    return executePost(parsedUrl, jsonBody)
  }

  fun postAuthenticatedJsonOnce(url: String, authorization: String, jsonBody: String): SecureTokenHttpResult {
    // A JSON object is recognised only by its first and last characters after trimming. The 8,192
    // limit here counts characters; executePost later caps UTF-8 bytes.
    require(url.length <= 8_192 && jsonBody.trim().let { it.startsWith("{") && it.endsWith("}") } && jsonBody.length <= 8_192) { "Invalid secure mutation request" }
    // The value must be "Bearer " followed by token characters and optional trailing '=' padding.
    // Extra spaces or any other scheme are rejected.
    require(authorization.length <= 8_192 && authorization.matches(Regex("Bearer [A-Za-z0-9._~+/-]+=*"))) { "Invalid secure mutation request" }
    // User info, a fragment, or any query other than a single profile parameter is rejected. For
    // example, ?profile=a&profile=b fails. Every failure becomes the same generic
    // IllegalArgumentException.
    val parsedUrl = try { val uri = URI(url); require(uri.rawUserInfo == null && uri.rawFragment == null); val candidate = url.toHttpUrl(); require(candidate.isHttps || (candidate.scheme == "http" && candidate.host in LOOPBACK_HOSTS)); require(candidate.queryParameterNames.all { it == "profile" } && candidate.querySize <= 1); candidate } catch (e: Exception) { throw IllegalArgumentException("Invalid secure mutation request") }
    // Any failure after sending starts, including an oversized response, becomes an IOException.
    // The server may already have applied the request.
    return try { executePost(parsedUrl, jsonBody, authorization) } catch (e: Exception) { throw IOException("Secure mutation failed; outcome unknown") }
  }

  private fun executePost(
    parsedUrl: HttpUrl,
    jsonBody: String,
    authorization: String? = null,
  ): SecureTokenHttpResult {
    // The cap counts encoded bytes, so 3,000 three-byte characters (9,000 bytes) fail.
    val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)
    require(bodyBytes.size <= MAX_REQUEST_BYTES) {
      "Secure token request is too large"
    }
    val body =
      object : RequestBody() {
        override fun contentType(): MediaType = JSON_MEDIA_TYPE

        override fun contentLength(): Long = bodyBytes.size.toLong()

        override fun writeTo(sink: BufferedSink) {
          sink.write(bodyBytes)
        }

        override fun isOneShot(): Boolean = true
      }
    val request =
      Request.Builder()
        .url(parsedUrl)
        .header("Accept", "application/json")
        .header("Content-Type", "application/json")
        .post(body)
    authorization?.let { request.header("Authorization", it) }
    // execute blocks the caller; use closes the response even when reading throws.
    client.newCall(request.build()).execute().use { response ->
      return readBoundedResponse(response)
    }
  }

  private fun readBoundedResponse(response: Response): SecureTokenHttpResult {
    val responseBody = response.body ?: return SecureTokenHttpResult(response.code, "")
    val source = responseBody.source()
    // Buffering one byte past the limit detects oversize. A 65,537-byte body is rejected, while a
    // 65,536-byte body is read.
    if (source.request(MAX_RESPONSE_BYTES + 1) || source.buffer.size > MAX_RESPONSE_BYTES) {
      throw IOException("Secure token response is too large")
    }
    return SecureTokenHttpResult(response.code, source.readUtf8())
  }

  companion object {
    private const val MAX_REQUEST_BYTES = 8_192
    private const val MAX_RESPONSE_BYTES = 64L * 1_024L

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    private val LOOPBACK_HOSTS = setOf("127.0.0.1", "::1", "localhost")

    /**
     * Connect, read and write each time out after 10 s, and the whole call, body read included,
     * times out after 20 s.
     */
    private fun buildClient(): OkHttpClient =
      OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .authenticator(Authenticator.NONE)
        .proxyAuthenticator(Authenticator.NONE)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build()
  }
}
