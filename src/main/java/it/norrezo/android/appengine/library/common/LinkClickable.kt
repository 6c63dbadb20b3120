/*
 * Replaces a URLSpan in a SpannableStringBuilder with a ClickableSpan that opens the link through
 * an ACTION_VIEW intent. Overloads supply the Context from an Activity or a Fragment.
 */
package it.norrezo.android.appengine.library.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Puts a ClickableSpan over the range of the URLSpan, with its flags, that opens the URL.
 */
private fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan, context: () -> Context?) {
    // Read before removeSpan, after which these would be -1 for the detached span.
    val start = strBuilder.getSpanStart(span)
    val end = strBuilder.getSpanEnd(span)
    val flags = strBuilder.getSpanFlags(span)
    val clickable = object : ClickableSpan() {
        override fun onClick(view: View) {
            // The Context is fetched at click time; a Fragment that is no longer attached gives
            // null, and the click then does nothing.
            context()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(span.url)))
        }
    }
    strBuilder.setSpan(clickable, start, end, flags)
    // Removing the URLSpan leaves the new span as the only link span over that text.
    strBuilder.removeSpan(span)
}

fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan, activity: Activity) = makeLinkClickable(strBuilder, span) { activity }

/**
 * The lambda reads fragment.context on each click, instead of keeping the Context the fragment had
 * at setup.
 */
fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan, fragment: Fragment) = makeLinkClickable(strBuilder, span) { fragment.context }

/**
 * Renamed because this extension and the Fragment overload above share one JVM signature.
 */
@JvmName("makeLinkClickableIn")
fun SpannableStringBuilder.makeLinkClickable(span: URLSpan, fragment: Fragment) = makeLinkClickable(this, span, fragment)
