/*
 * Stores OkHttp cookies in the WebView CookieManager, so HTTP calls and web views share one cookie
 * store.
 */
package it.norrezo.android.appengine.library.apiclient

import android.webkit.CookieManager

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CustomCookieJar(private val cookieManager: CookieManager) : CookieJar {
  override fun loadForRequest(url: HttpUrl): List<Cookie> {
    // getCookie returns one "a=1; b=2" string; each pair is parsed against the URL, pairs that
    // fail to parse are dropped, and null gives no cookies.
    return cookieManager.getCookie(url.toString())?.let {
      it.split("; ").mapNotNull { Cookie.parse(url, it) }
    } ?: emptyList()
  }

  override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
    cookies.forEach { cookieManager.setCookie(url.toString(), it.toString()) }
  }
}
