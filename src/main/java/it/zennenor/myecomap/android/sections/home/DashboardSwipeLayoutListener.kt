/*
 * One-shot layout listener that reapplies the stored swipe-container height and requests layout;
 * dashboardSwipeContainerHeight must already hold a computed value, such as the one
 * DashboardLayoutListener sets.
 */
package it.zennenor.myecomap.android.sections.home

import android.view.View
import android.view.ViewTreeObserver

class DashboardSwipeLayoutListener(private val waitForLayoutView: View, private val homeFragment: HomeFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        waitForLayoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        homeFragment.dashboardSwipeContainer.layoutParams.height = homeFragment.dashboardSwipeContainerHeight
        homeFragment.dashboardSwipeContainer.requestLayout()
    }
}
