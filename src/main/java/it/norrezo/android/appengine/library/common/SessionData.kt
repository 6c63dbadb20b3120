/*
 * A process-wide key/value store with per-key observer lists. set stores a value and, by default,
 * calls every observer of that key in registration order. notifyError reaches the same observers
 * without touching the value.
 */
package it.norrezo.android.appengine.library.common

import android.util.Log

object SessionData {

    private var data: HashMap<String, Any> = HashMap()
    private var observers: HashMap<String, ArrayList<SessionDataKeyObserver>> = HashMap()

    fun set(key: String, value: Any, notify: Boolean = true) {
        data[key] = value
        if (notify) {
            observers[key]?.let {
                for (observer in it) {
                    observer.onSessionDataUpdated(key)
                }
            }
        }
    }

    fun notifyError(key: String, error: Any) {
        observers[key]?.let {
            for (observer in it) {
                observer.onUpdateFailed(key, error)
            }
        }
    }

    operator fun get(key: String): Any? = data[key]

    /**
     * Drops only the value; observers of the key stay registered and are not notified.
     */
    fun remove(key: String) {
        data.remove(key)
    }

    fun removeAll() {
        // Replaces both maps, so every value and every observer registration is dropped.
        data = HashMap()
        observers = HashMap()
    }

    fun addObserver(key: String, observer: SessionDataKeyObserver) {
        val observersForKey = observers[key] ?: ArrayList()
        observersForKey.add(observer)
        observers[key] = observersForKey
    }

    /**
     * Removes the observer from every key's list; a null argument removes nothing.
     */
    fun removeObserver(observer: SessionDataKeyObserver?) {
        Log.d("SessionData", "removing observer...")
        observers.forEach { (_, observers) ->
            observers.remove(observer)
        }
    }

    fun removeObserverForKey(key: String, observer: SessionDataKeyObserver?) {
        Log.d("SessionData", "removing observer for key $key...")
        observers[key]?.remove(observer)
    }

}
