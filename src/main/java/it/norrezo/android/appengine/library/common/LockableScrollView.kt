/*
 * Stops user scrolling by refusing touches while scrollable is false, and behaves as a plain
 * ScrollView while it is true.
 */
package it.norrezo.android.appengine.library.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * A ScrollView that the user can scroll only while scrollable is set; scrollTo and scrollY keep
 * working for code and animators.
 */
class LockableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private var scrollable = true

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }

    /**
     * Short-circuit: while locked, super never runs, so no drag or fling starts, and the
     * unconsumed event goes back to the parent.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = scrollable && super.onTouchEvent(ev)

    /**
     * Not intercepting lets touches reach the children, so controls inside still respond while the
     * view is locked.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scrollable && super.onInterceptTouchEvent(ev)
}
