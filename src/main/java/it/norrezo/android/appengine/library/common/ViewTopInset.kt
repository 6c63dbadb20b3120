/*
 * Sets a view's top margin and keeps its other margins; layout params that aren't
 * MarginLayoutParams make the cast throw.
 */
package it.norrezo.android.appengine.library.common

import android.view.View
import android.view.ViewGroup

fun View.addTopInset (value : Int) {
    val params = this.layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(params.leftMargin, value, params.rightMargin, params.bottomMargin)
    this.layoutParams = params
}
