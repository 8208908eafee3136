/*
 * Sends one request to a voice-live endpoint: a GET ending in "/status" when no body is given, or
 * a JSON POST ending in "/session" when one is. Before sending, it checks the URL, the
 * Authorization header and the body. The client never follows redirects or retries. The response
 * is capped at 128 KiB, and every failure, including a failed check, becomes one IOException
 * saying the outcome is unknown.
 */
package il.co.drareren.securetoken

import java.io.IOException
import java.net.URI
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

class VoiceLiveHttpClient(
  private val client: OkHttpClient = buildClient(),
) {
  fun execute(url: String, authorization: String, body: String? = null): SecureTokenHttpResult =
    try {
      // Rejects spaces, control characters and backslashes anywhere in the URL.
      require(url.length <= 8192 && url.none { it <= ' ' || it == '\\' })
      val parsed = URI(url)
      require(parsed.rawUserInfo == null && parsed.rawFragment == null)
      val target = url.toHttpUrl()
      // Plain http is accepted only for loopback hosts.
      require(
        target.isHttps ||
          (target.scheme == "http" &&
            target.host in setOf("127.0.0.1", "::1", "localhost")),
      )
      // Exactly one query parameter named profile is allowed, so "?profile=a&profile=b" fails with
      // querySize 2.
      require(
        target.querySize == 1 && target.queryParameterNames == setOf("profile"),
      )
      val operation = if (body == null) "status" else "session"
      require(
        target.encodedPath.endsWith(
          "/api/audio/voice-live/$operation",
        ),
      )
      // Requires a Bearer token of URL-safe or base64 characters, with optional trailing '='
      // padding.
      require(
        authorization.length <= 8192 &&
          authorization.matches(Regex("Bearer [A-Za-z0-9._~+/-]+=*")),
      )
      val builder =
        Request.Builder()
          .url(target)
          .header("Authorization", authorization)
          .header("Accept", "application/json")
      if (body != null) {
        val payload = body.toByteArray(Charsets.UTF_8)
        // The limit counts UTF-8 bytes, not characters; the brace check is only a shallow shape
        // test.
        require(
          payload.size <= 131072 &&
            body.startsWith("{") &&
            body.endsWith("}"),
        )
        builder.post(
          object : RequestBody() {
            override fun contentType() =
              "application/json; charset=utf-8".toMediaType()

            override fun contentLength(): Long = payload.size.toLong()

            override fun writeTo(sink: BufferedSink) {
              sink.write(payload)
            }

            // Being one-shot, with an exact length, means the encoded bytes are sent once and
            // never replayed.
            override fun isOneShot(): Boolean = true
          },
        )
      } else {
        builder.get()
      }
      client.newCall(builder.build()).execute().use { response ->
        val source = response.body?.source() ?: throw IOException()
        // Reject responses larger than the limit without reading them fully.
        if (
          source.request(MAX_RESPONSE_BYTES + 1) ||
            source.buffer.size > MAX_RESPONSE_BYTES
        ) {
          throw IOException()
        }
        // Any status code is returned as-is for the caller to interpret.
        SecureTokenHttpResult(response.code, source.readUtf8())
      }
    } catch (_: Exception) {
      throw IOException(
        "Voice live request failed; outcome unknown; do not retry automatically",
      )
    }

  companion object {
    private const val MAX_RESPONSE_BYTES = 128L * 1024L

    /**
     * Timeouts bound each phase, and callTimeout caps the whole call at 50 seconds.
     */
    internal fun buildClient(): OkHttpClient =
      OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        .authenticator(Authenticator.NONE)
        .proxyAuthenticator(Authenticator.NONE)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .callTimeout(50, TimeUnit.SECONDS)
        .build()
  }
}
