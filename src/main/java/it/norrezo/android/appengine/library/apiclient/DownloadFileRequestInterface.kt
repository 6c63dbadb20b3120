/*
 * Retrofit interface for a GET to a full URL that returns the response body without conversion.
 */
package it.norrezo.android.appengine.library.apiclient

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface DownloadFileRequestInterface {
  @GET
  fun downloadFileWithDynamicUrlAsync(@Url fileUrl: String?): Call<ResponseBody>
}
