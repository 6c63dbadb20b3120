/*
 * Callbacks that SessionData sends to observers registered for one key.
 */
package it.norrezo.android.appengine.library.common

interface SessionDataKeyObserver {
    fun onSessionDataUpdated(key: String)
    fun onUpdateFailed(key: String, error: Any)
}
