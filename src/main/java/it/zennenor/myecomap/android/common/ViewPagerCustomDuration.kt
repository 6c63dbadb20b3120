/*
 * Reaches into ViewPager's private scroller by reflection and replaces it with a Scroller subclass
 * whose startScroll multiplies every duration by a settable factor, while the touch overrides gate
 * swipes on a flag. The factor only has an effect if the swap in init succeeded, since otherwise
 * scroller stays null and setScrollDurationFactor does nothing.
 */
package it.zennenor.myecomap.android.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose page change animation can be slowed down (setScrollDurationFactor) and whose
 * swiping can be turned off (isPagingEnabled): the login pages move only through their buttons.
 */
class ViewPagerCustomDuration @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** When false, touches neither swipe the pages nor get intercepted. */
    var isPagingEnabled = true

    private var scroller: ScrollerCustomDuration? = null

    init {
        // ViewPager keeps its Scroller private: swap in one that scales the duration.
        try {
            // The pager's own interpolator is read from its static field (get(null)), so only the
            // timing changes, not the easing curve.
            val interpolatorField = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolatorField.isAccessible = true
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            scroller = ScrollerCustomDuration(context, interpolatorField.get(null) as Interpolator)
            field.set(this, scroller)
        } catch (e: Exception) {
            // The pager keeps its own scroller and default durations.
        }
    }

    /** Multiplies the duration of every page change scroll, e.g. 4.0 makes it four times slower. */
    fun setScrollDurationFactor(scrollFactor: Double) {
        scroller?.scrollFactor = scrollFactor
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean = isPagingEnabled && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = isPagingEnabled && super.onInterceptTouchEvent(ev)

    private class ScrollerCustomDuration(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        var scrollFactor = 1.0

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Example: a 250 ms scroll with factor 4.0 runs for 1000 ms; the product is truncated
            // to Int.
            super.startScroll(startX, startY, dx, dy, (duration * scrollFactor).toInt())
        }
    }
}
