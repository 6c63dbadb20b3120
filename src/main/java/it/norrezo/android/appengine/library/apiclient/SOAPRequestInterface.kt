/*
 * Posts a prepared RequestBody and returns the reply body as a Call of String.
 */
package it.norrezo.android.appengine.library.apiclient

import okhttp3.RequestBody

import retrofit2.Call

/**
 * Base of the per-service SOAP interfaces: each one adds its own @POST path and @Body.
 */
interface SOAPRequestInterface {
  fun postData(body: RequestBody): Call<String>
}
