/*
 * Names the two protocols a caller can pass to loadURL.
 */
package it.norrezo.android.appengine.library.apiclient

enum class ConnectionProtocol {
    HTTP,
    SOAP,
}
