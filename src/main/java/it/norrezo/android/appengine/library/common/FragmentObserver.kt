/*
 * An Observable subclass that broadcasts to all its observers on every notify call.
 */
package it.norrezo.android.appengine.library.common

import java.util.Observable

/**
 * An Observable whose notifyObservers reaches its observers: it marks itself changed first
 * (HomeNewsAdapter tells its pages the dashboard state changed).
 */
@Suppress("DEPRECATION")
class FragmentObserver : Observable() {
    override fun notifyObservers(arg: Any?) {
        // Observable skips its observers unless the changed flag is set, and super clears the flag
        // again, so every call notifies exactly once; the no-argument notifyObservers also reaches
        // this override, with null.
        setChanged()
        super.notifyObservers(arg)
    }
}
