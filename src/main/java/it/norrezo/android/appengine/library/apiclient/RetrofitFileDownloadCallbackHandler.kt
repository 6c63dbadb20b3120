/*
 * Delivers a downloaded body to APIClient as bytes, and turns bad statuses, missing bodies and
 * transport errors into HttpRequestErrors.
 */
package it.norrezo.android.appengine.library.apiclient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands a downloaded file to APIClient as a ByteArray.
 */
class RetrofitFileDownloadCallbackHandler(private val action: String, private val parameters: Map<String, Any>?) : Callback<ResponseBody> {

  override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
    val body = response.body()
    // A 204 reply with no body, for example, reports "HTTP 204" even though the status counts as
    // successful.
    if (!response.isSuccessful || body == null) {
      APIClient.onRequestFailed(action, parameters, HttpRequestError("HTTP ${response.code()}"))
      return
    }
    // bytes() reads the whole body into memory and closes it.
    APIClient.onRequestSucceed(action, parameters, body.bytes())
  }

  override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
    // A call cancelled by APIClient.cancelAllConnections is over: no one is told.
    if (call.isCanceled) return
    APIClient.onRequestFailed(action, parameters, HttpRequestError(t.message ?: t.toString()))
  }
}
