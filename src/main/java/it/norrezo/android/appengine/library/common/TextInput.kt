/*
 * Small extensions: a fixed timezone-offset text swap for strings, and a lambda wrapper for
 * EditText's TextWatcher.
 */
package it.norrezo.android.appengine.library.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun String.fixTimeZone(): String {
    // Replaces a hard-coded +02:00 offset with +00:00
    return this.replace("+02:00","+00:00")
}

inline fun EditText.afterTextChanged(crossinline afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            // Runs after every edit with the full current text; a null Editable becomes the string
            // "null".
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    })
}
