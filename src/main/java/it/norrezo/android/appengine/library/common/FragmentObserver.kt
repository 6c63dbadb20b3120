package it.norrezo.android.appengine.library.common

import java.util.Observable

/**
 * An Observable whose notifyObservers always reaches its observers: java.util.Observable only
 * notifies after setChanged(), which is protected, so a plain Observable held elsewhere never
 * notifies.
 */
@Suppress("DEPRECATION")
class FragmentObserver : Observable() {
    override fun notifyObservers(arg: Any?) {
        setChanged()
        super.notifyObservers(arg)
    }
}
