/*
 * Converts a JSONObject into plain Kotlin collections, recursing through nested values, with keys
 * in the order keys() yields them; {"a":[1,{"b":null}]} becomes a map of a to a list holding 1 and
 * a map of b to null.
 */
package it.norrezo.android.appengine.library.common

import org.json.JSONArray
import org.json.JSONObject

/** The object as a Map: nested objects become Maps, arrays Lists, JSONObject.NULL null. */
fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { jsonValue(get(it)) }

private fun jsonValue(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).map { jsonValue(value.get(it)) }
    // A when branch without is compares by equals, which catches the NULL sentinel; that sentinel
    // is neither a JSONObject nor a JSONArray, so it reaches this branch.
    JSONObject.NULL -> null
    else -> value
}
