/*
 * Retrofit interface for a form-urlencoded POST to a full URL. Each map entry is sent as one
 * field, and the reply comes back as a String.
 */
package it.norrezo.android.appengine.library.apiclient

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

interface POSTRequestInterface {
  @FormUrlEncoded
  @POST
  fun getStringScalar(@Url url: String, @FieldMap params: Map<String, String>?): Call<String>
}
