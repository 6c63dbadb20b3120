/*
 * Adds each caller-supplied header to every request. addHeader appends, so a header of the same
 * name already on the request is kept alongside the new one.
 */
package it.norrezo.android.appengine.library.apiclient

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CustomHeadersInterceptor(private val customHeaders: HashMap<String, String>?) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {

    val original = chain.request()
    val requestBuilder: Request.Builder = original.newBuilder()
    customHeaders?.forEach { (name, value) -> requestBuilder.addHeader(name, value) }
    val request: Request = requestBuilder.build()
    return chain.proceed(request)
  }

}
