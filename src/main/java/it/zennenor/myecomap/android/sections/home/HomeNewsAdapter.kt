/*
 * Feeds ViewPager2 one HomeNewsFragment page per Notizia and forwards dashboard state changes to
 * those pages. setData swaps the list and refreshes the pager. createFragment registers each new
 * page with a shared Observable, which updateFragments then notifies with the new state.
 */
package it.zennenor.myecomap.android.sections.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import it.zennenor.myecomap.android.model.Notizia
import it.norrezo.android.appengine.library.common.FragmentObserver
import java.util.Observable

class HomeNewsAdapter(fm: FragmentManager, lc: Lifecycle) : FragmentStateAdapter(fm, lc) {
  private var notizie: List<Notizia>? = null
  private val observers : Observable = FragmentObserver()
  private var currentState: HomeFragment.DashboardViewState = HomeFragment.DashboardViewState.REGULAR

  /**
   * Zero pages until setData supplies a list.
   */
  override fun getItemCount(): Int {
    return notizie?.size ?: 0
  }

  /**
   * Requires setData to have run first; position indexes the current list.
   */
  override fun createFragment(position: Int): Fragment {
    val notizia = notizie!![position]
    val homeNewsFragment = HomeNewsFragment.newInstance(notizia)
    observers.addObserver(homeNewsFragment)
    return homeNewsFragment
  }

  fun setData(notizie: List<Notizia>) {
    this.notizie = notizie
    notifyDataSetChanged()
  }

  fun updateFragments(state: HomeFragment.DashboardViewState) {
    currentState = state
    observers.notifyObservers(currentState)
  }

}
