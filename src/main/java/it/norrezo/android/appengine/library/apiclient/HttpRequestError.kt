/*
 * Carries a failure's message to the observers' onRequestFailed.
 */
package it.norrezo.android.appengine.library.apiclient

class HttpRequestError(var message: String)
