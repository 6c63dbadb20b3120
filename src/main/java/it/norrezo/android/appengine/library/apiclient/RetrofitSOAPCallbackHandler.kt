/*
 * Turns a Retrofit String reply into the result APIClient receives, reporting every outcome of
 * onResponse exactly once.
 */
package it.norrezo.android.appengine.library.apiclient

import org.simpleframework.xml.core.Persister

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Parses a SOAP reply into the parser class and hands it to APIClient; HTTP errors, empty bodies and
 * parse errors become HttpRequestErrors.
 */
class RetrofitSOAPCallbackHandler(private val action: String, private val parameters: Map<String, Any>?, private val parser: Class<*>?) : Callback<String> {

  override fun onResponse(call: Call<String>, response: Response<String>) {
    val body = response.body()
    if (!response.isSuccessful || body == null) {
      APIClient.onRequestFailed(action, parameters, HttpRequestError("HTTP ${response.code()}"))
      return
    }
    // With no parser the body string itself is the result; when RetrofitCallbackHandler forwards
    // here, the parser is always non-null.
    val result: Any = try {
      // Persister.read builds an instance of the parser class from the XML text.
      if (parser != null) Persister().read(parser, body) else body
    } catch (e: Exception) {
      APIClient.onRequestFailed(action, parameters, HttpRequestError(e.message ?: e.toString()))
      // Returning here skips onRequestSucceed, so a reply that fails to parse is reported only as
      // a failure.
      return
    }
    APIClient.onRequestSucceed(action, parameters, result)
  }

  override fun onFailure(call: Call<String>, t: Throwable) {
    // A call cancelled by APIClient.cancelAllConnections is over: no one is told.
    if (call.isCanceled) return
    APIClient.onRequestFailed(action, parameters, HttpRequestError(t.message ?: t.toString()))
  }
}
