/*
 * Lazily creates one instance from the first argument, using double-checked locking. Later
 * arguments are ignored, and creator is cleared once used so it can be collected.
 */
package it.norrezo.android.appengine.library.common

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val existing = instance
        if (existing != null) {
            return existing
        }
        return synchronized(this) {
            val existingNow = instance
            if (existingNow != null) {
                existingNow
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
