// Stand-in for the Play services Task that Firebase calls answer with (see stubs/firebase/Firebase.kt):
// a result or a failure, handed to completion listeners on the main thread.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

open class Task<T> internal constructor() {
    private var done = false
    private var value: T? = null
    private var error: Exception? = null
    private val listeners = mutableListOf<OnCompleteListener<T>>()

    val isComplete: Boolean get() = done
    /**
     * No cancellation, unlike the real Task.
     */
    val isSuccessful: Boolean get() = done && error == null
    val exception: Exception? get() = error
    /** The result; throws as the real task does when the task failed or is not complete. */
    val result: T?
        get() {
            check(done) { "Task is not yet complete" }
            // Throws plain RuntimeException, not the real RuntimeExecutionException subclass.
            error?.let { throw RuntimeException(it) }
            return value
        }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        if (done) post(listener) else listeners.add(listener)
        return this
    }

    /**
     * Completing twice just overwrites the outcome; the real TaskCompletionSource throws instead.
     */
    internal fun complete(result: T?, failure: Exception?) {
        value = result; error = failure; done = true
        listeners.forEach { post(it) }
        listeners.clear()
    }

    private fun post(listener: OnCompleteListener<T>) {
        Handler(Looper.getMainLooper()).post { listener.onComplete(this) }
    }
}

/** Builds tasks, as the real Tasks/TaskCompletionSource do. */
class TaskCompletionSource<T> {
    val task = Task<T>()
    fun setResult(result: T?) = task.complete(result, null)
    fun setException(e: Exception) = task.complete(null, e)
}
