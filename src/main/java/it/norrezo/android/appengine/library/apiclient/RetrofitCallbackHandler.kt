/*
 * Routes a Retrofit String reply to APIClient: bad statuses and transport errors become
 * HttpRequestErrors, and a good body is passed on directly or, with the same call and response,
 * handed to RetrofitSOAPCallbackHandler for parsing.
 */
package it.norrezo.android.appengine.library.apiclient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Result handler of APIClient.loadURL: the body as a String, or parsed into the parser class when
 * one is given.
 */
class RetrofitCallbackHandler(private val action: String, private val parameters: Map<String, String>?, private val responseType: ResponseType, private val parser: Class<*>?) : Callback<String> {

  override fun onResponse(call: Call<String>, response: Response<String>) {
    // isSuccessful means a code from 200 to 299; a 404, for example, reports "HTTP 404".
    if (!response.isSuccessful) {
      APIClient.onRequestFailed(action, parameters, HttpRequestError("HTTP ${response.code()}"))
      return
    }
    val body = response.body()
    if (parser != null) {
      RetrofitSOAPCallbackHandler(action, parameters, parser).onResponse(call, response)
    } else {
      // The body may be null, as Retrofit gives for a 204 reply, and is then passed on as null.
      APIClient.onRequestSucceed(action, parameters, body)
    }
  }

  override fun onFailure(call: Call<String>, t: Throwable) {
    // A call cancelled by APIClient.cancelAllConnections is over: no one is told.
    if (call.isCanceled) return
    // With no message, toString gives the throwable's class name.
    APIClient.onRequestFailed(action, parameters, HttpRequestError(t.message ?: t.toString()))
  }
}
