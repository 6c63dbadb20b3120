/*
 * Hashes text with MD5 into 32 lowercase hex characters; %02x prints each signed byte as its
 * unsigned value, so -1 becomes ff.
 */
package it.norrezo.android.appengine.library.configuration

import java.security.MessageDigest

/**
 * Lowercase hex MD5 of the UTF-8 bytes, e.g. md5("a") = "0cc175b9c0f1b6a831c399e269772661".
 */
fun md5(text: String): String =
    MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/**
 * Renamed because this extension and md5(String) would otherwise compile to the same static
 * method.
 */
@JvmName("md5Of")
fun String.md5(): String = md5(this)
