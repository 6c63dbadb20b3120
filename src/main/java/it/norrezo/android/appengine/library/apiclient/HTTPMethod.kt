/*
 * Two constants, in declaration order GET then POST.
 */
package it.norrezo.android.appengine.library.apiclient

/**
 * Request methods of APIClient.loadURL; only GET and POST are sent.
 */
enum class HTTPMethod {
  GET,
  POST
}
