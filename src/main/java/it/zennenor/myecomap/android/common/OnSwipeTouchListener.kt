/*
 * Turns raw touch events on a view into swipe callbacks that subclasses override. onTouch hands
 * every event to a GestureDetector. Its inner GestureListener sorts flings by direction and calls
 * onSwipeRight, onSwipeLeft, onSwipeUp or onSwipeDown. Taps, double taps and long presses are
 * forwarded as well.
 */
package it.zennenor.myecomap.android.common

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {

    private val gestureDetector: GestureDetector = GestureDetector(context, GestureListener())

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(motionEvent)
    }

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        private val SWIPE_THRESHOLD = 100
        private val SWIPE_VELOCITY_THRESHOLD = 100

        /**
         * Returning true for the down event makes onTouch report the gesture as consumed. The view
         * then keeps delivering the later move and up events that the detector needs to recognise
         * a fling.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * The larger of the horizontal and vertical travel picks the axis. On that axis the travel
         * must exceed 100 pixels and the speed must exceed 100 pixels per second. For example,
         * diffX -150, diffY 40 and velocityX -300 call onSwipeLeft. result is never set, so the
         * method returns false.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                if(Math.abs(diffX) > Math.abs(diffY)) {
                    if(Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if(diffX > 0) {
                            this@OnSwipeTouchListener.onSwipeRight()
                        } else {
                            this@OnSwipeTouchListener.onSwipeLeft()
                        }
                    }
                } else {
                    if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen y grows downward, so a negative diffY is an upward swipe.
                        if(diffY < 0) {
                            this@OnSwipeTouchListener.onSwipeUp()
                        } else {
                            this@OnSwipeTouchListener.onSwipeDown()
                        }
                    }
                }
            } catch(exception: Exception) { exception.printStackTrace() }
            return result
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            this@OnSwipeTouchListener.onClick()
            return super.onSingleTapUp(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            this@OnSwipeTouchListener.onDoubleClick()
            return super.onDoubleTap(e)
        }

        override fun onLongPress(e: MotionEvent) {
            this@OnSwipeTouchListener.onLongClick()
            super.onLongPress(e)
        }
    }

    open fun onSwipeRight() {}
    open fun onSwipeLeft() {}
    open fun onSwipeUp() {}
    open fun onSwipeDown() {}

    private fun onClick() {}
    private fun onDoubleClick() {}
    private fun onLongClick() {}
}
