/*
 * The Expo module SecureTokenExchange: JSON exchanges over HTTPS (or http to loopback), voice-live
 * requests and one live audio session. Each AsyncFunction declares one type object per argument
 * and runs one of the body classes or extension functions beside this file. The URL of the
 * idToken and kid exchanges is the host app's meta-data il.co.drareren.securetoken.EXCHANGE_URL.
 */
package il.co.drareren.securetoken

import android.content.pm.PackageManager
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Exposes SecureTokenExchange to JavaScript, where the request functions cast their positional
 * arguments, send JSON or voice-live requests and resolve with a map of status and body, while the
 * audio functions drive the single live session held in liveAudio. The exchange helpers build
 * their body with JSONObject and call postJson on the calling thread, so the body classes and the
 * withContext blocks in definition move that blocking call to the IO dispatcher. Lifecycle hooks
 * keep liveAudio.foreground in step with the activity.
 */
class SecureTokenExchangeModule : Module() {
  internal val httpClient = SecureTokenHttpClient()
  internal val voiceHttp = VoiceLiveHttpClient()
  /**
   * The lambda reads appContext on each use, since Host assigns appContext only after constructing
   * the module; a missing or non-React context reaches VoiceLiveAudio as null.
   */
  internal val liveAudio = VoiceLiveAudio({ appContext.reactContext as? ReactApplicationContext })

  /**
   * The event name matches the one declared by Events in definition.
   */
  internal fun sendUpdate(message: String) = sendEvent("onUpdate", mapOf("message" to message))

  // Called on the main dispatcher, so the request itself moves to the IO dispatcher.
  internal suspend fun exchange(endpoint: String, code: Int): Map<String, Any?> =
    withContext(Dispatchers.IO) {
      // code is an Int, so the body carries a JSON number with no fraction, for example
      // {"code":7}.
      postJson(endpoint, JSONObject().put("code", code).toString())
    }.toMap()

  /**
   * Blocks on the calling thread, which is why ExchangeIdTokenBody wraps it in
   * withContext(Dispatchers.IO); the tests expect the fields in put order, idToken then sessionId.
   */
  internal fun exchangeIdToken(idToken: String, sessionId: String) =
    postJson(exchangeUrl(), JSONObject().put("idToken", idToken).put("sessionId", sessionId).toString())

  /**
   * exchangeUrl() is evaluated first, so an unconfigured URL throws before the JSON body is built.
   */
  internal fun exchangeKid(kid: String, userId: String, sessionId: String) =
    postJson(
      exchangeUrl(),
      JSONObject().put("kid", kid).put("userId", userId).put("sessionId", sessionId).toString(),
    )

  /**
   * The URL comes from the caller here, not from meta-data.
   */
  internal fun exchangeOrderToken(targetUrl: String, orderToken: String, bankTrxNumber: String) =
    postJson(
      targetUrl,
      JSONObject().put("orderToken", orderToken).put("bankTrxNumber", bankTrxNumber).toString(),
    )

  internal fun exchangeApiKey(url: String, apiKey: String) =
    postJson(url, JSONObject().put("apiKey", apiKey).toString())

  /**
   * Throws IllegalStateException when there is no React context, or when the meta-data bundle or
   * its EXCHANGE_URL_KEY entry is missing; the second message is what JavaScript sees as the
   * rejection.
   */
  private fun exchangeUrl(): String {
    val context = appContext.reactContext ?: throw IllegalStateException("React context unavailable")
    return context.packageManager
      .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
      .metaData?.getString(EXCHANGE_URL_KEY)
      ?: throw IllegalStateException("Secure token exchange URL is not configured")
  }

  /**
   * The same two-key shape the body classes build.
   */
  private fun SecureTokenHttpResult.toMap(): Map<String, Any?> = mapOf("status" to status, "body" to body)

  override fun definition() = ModuleDefinition {
    Name("SecureTokenExchange")
    Events("onUpdate")

    AsyncFunction("sendUpdate", sendUpdateMessageType) { SendUpdateBody(this@SecureTokenExchangeModule)(it) }
    // Routed to exchangeOnMain, not to exchange above; JavaScript numbers arrive as doubles, and
    // ExchangeCodeType declares an Int.
    AsyncFunction(
      "exchange",
      ExchangeEndpointType,
      ExchangeCodeType,
    ) { exchangeOnMain(it) }
    AsyncFunction("postJson", SecureTokenExchangeStringType, SecureTokenExchangeStringType) {
      withContext(Dispatchers.IO) { postJson(it[0] as String, it[1] as String).toMap() }
    }
    AsyncFunction(
      "postAuthenticatedJson",
      SecureTokenExchangeStringType,
      SecureTokenExchangeStringType,
      postAuthenticatedJsonBodyType,
    ) {
      withContext(Dispatchers.IO) {
        // Arguments are the URL, the Authorization value and the JSON body, in that order.
        postAuthenticatedJson(it[0] as String, it[1] as String, it[2] as String).toMap()
      }
    }
    AsyncFunction("exchangeIdToken", exchangeIdTokenIdTokenType, ExchangeIdTokenSessionIdType) {
      ExchangeIdTokenBody(this@SecureTokenExchangeModule)(it)
    }
    AsyncFunction(
      "exchangeKid",
      ExchangeKidKidType,
      ExchangeKidUserIdType,
      ExchangeKidSessionIdType,
    ) { ExchangeKidBody(this@SecureTokenExchangeModule)(it) }
    AsyncFunction(
      "exchangeOrderToken",
      ExchangeOrderTokenTargetUrlType,
      ExchangeOrderTokenOrderTokenType,
      ExchangeOrderTokenBankTrxNumberType,
    ) { ExchangeOrderTokenBody(this@SecureTokenExchangeModule)(it) }
    AsyncFunction(
      "exchangeApiKey",
      ExchangeApiKeyUrlType,
      ExchangeApiKeyApiKeyType,
    ) { ExchangeApiKeyBody(this@SecureTokenExchangeModule)(it) }

    AsyncFunction("voiceLiveStatus", SecureTokenExchangeStringType, SecureTokenExchangeStringType) {
      // Sent as a GET carrying only the URL and the Authorization value.
      withContext(Dispatchers.IO) { executeVoice(it[0] as String, it[1] as String).toMap() }
    }
    AsyncFunction(
      "voiceLiveSession",
      SecureTokenExchangeStringType,
      SecureTokenExchangeStringType,
      SecureTokenExchangeStringType,
    ) {
      withContext(Dispatchers.IO) {
        executeVoiceWithBody(it[0] as String, it[1] as String, it[2] as String).toMap()
      }
    }

    AsyncFunction("beginLiveAudio", SecureTokenExchangeStringType) { beginAudio(it[0] as String) }
    AsyncFunction("captureLiveAudio", SecureTokenExchangeStringType, SecureTokenExchangeIntType) {
      captureAudio(it[0] as String, it[1] as Int)
    }
    AsyncFunction(
      "bindLiveAudio",
      SecureTokenExchangeStringType,
      SecureTokenExchangeIntType,
      SecureTokenExchangeStringElementType,
      SecureTokenExchangeStringListType,
    ) {
      // Only List is checked at runtime, so a non-String element fails only where it is read.
      @Suppress("UNCHECKED_CAST")
      bindAudioOnMain(it[0] as String, it[1] as Int, it[2] as String, it[3] as List<String>)
    }
    AsyncFunction("endLiveAudio", SecureTokenExchangeStringType) { endAudioOnMain(it[0] as String) }

    OnActivityEntersForeground { liveAudio.foreground = true }
    OnActivityEntersBackground {
      // Clearing the flag before end means that, from teardown until the next foreground event,
      // begin, capture and bind are refused.
      liveAudio.foreground = false
      liveAudio.end()
    }
  }

  private companion object {
    /**
     * Host.setExchangeUrl writes the same key into the app's meta-data.
     */
    const val EXCHANGE_URL_KEY = "il.co.drareren.securetoken.EXCHANGE_URL"
  }
}
