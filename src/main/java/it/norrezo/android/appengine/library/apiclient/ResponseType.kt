/*
 * A single constant, STRING, naming how a body is handed on.
 */
package it.norrezo.android.appengine.library.apiclient

/**
 * How RetrofitCallbackHandler hands a response body on: STRING as it came.
 */
enum class ResponseType {
  STRING
}
