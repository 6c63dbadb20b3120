/*
 * Runs once after a global layout to size the home dashboard from measured heights and store the
 * derived limits in the fragment for other code to use. It sets the dashboard to half the root
 * height, computes dashboard and handle bounds and two step thresholds, records control heights,
 * lifts the news pager above the page control and sizes the swipe container.
 */
package it.zennenor.myecomap.android.sections.home

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

class DashboardLayoutListener(private val waitForLayoutView: View, private val homeFragment: HomeFragment, private val rootContainer: ConstraintLayout, private val logo: ImageView, private val density: Float) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregistered first because the size changes below cause further layout passes, which
        // would otherwise run this again.
        waitForLayoutView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val params = homeFragment.dashboard.layoutParams
        params.height = homeFragment.root.height / 2
        homeFragment.dashboard.layoutParams = params

        homeFragment.dashboardOriginalHeight = homeFragment.root.height/2
        homeFragment.dashboardInitialHeight = homeFragment.dashboardOriginalHeight

        // Spans from the root's bottom up to the logo's vertical centre, plus 4 dp. For example,
        // root 2000, container y 100, logo y 200, logo height 100 and density 2 give 2000 - 350 +
        // 8 = 1658.
        homeFragment.dashboardMaxHeight = (homeFragment.root.height.toFloat() - (rootContainer.y + logo.y + logo.height/2) + 4 * density).roundToInt()
        homeFragment.dashboardMinHeight = (41 * density).roundToInt()

        homeFragment.handleInitialHeight = homeFragment.handleContainer.height
        homeFragment.handleMaxHeight = (homeFragment.handleContainer.height + (logo.height/2) + 30 *density).roundToInt()

        homeFragment.topStep = (((homeFragment.root.height/2).toFloat()-(rootContainer.y + logo.y + logo.height)).roundToInt())/2
        homeFragment.bottomStep = homeFragment.root.height - homeFragment.root.height/4

        homeFragment.pageControlHeight = homeFragment.pageControl.height

        homeFragment.buttonsHeight = homeFragment.buttons.height
        homeFragment.logoHeight = logo.height
        val marginParams = homeFragment.newsViewpager.layoutParams as ViewGroup.MarginLayoutParams
        marginParams.setMargins(0, 0, 0, homeFragment.pageControl.height)
        homeFragment.newsViewpager.layoutParams = marginParams

        // Depends on dashboardMaxHeight, buttonsHeight and logoHeight assigned above, so it must
        // stay after them.
        homeFragment.dashboardSwipeContainerHeight = homeFragment.dashboardMaxHeight-homeFragment.buttonsHeight-(homeFragment.handleContainer.height + homeFragment.logoHeight/2)
        homeFragment.dashboardSwipeContainer.layoutParams.height = homeFragment.dashboardSwipeContainerHeight
    }
}
