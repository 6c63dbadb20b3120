/*
 * Supplies the text pages of the login pager, choosing between two layouts by page count. A count
 * of 2 shows only the login form and password recovery. Any other count gives the four onboarding
 * steps, then login at 4 and recovery at 5. Out-of-range positions fall back to the first page of
 * the chosen layout.
 */
package it.zennenor.myecomap.android.login.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pager adapter, which provides the pages to the view pager.
 */
class LoginTextsAdapter(fragmentManager: FragmentManager, private val itemsCount : Int) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return itemsCount
    }

    override fun getItem(position: Int): Fragment {
        // The layout follows itemsCount alone, so callers must pass exactly 2 for the short
        // layout, or page indices shift from 1 to 5 for recovery.
        when (itemsCount) {
            2 -> {
                return when (position) {
                    0 -> LoginTextFragment.newInstance()
                    1 -> RecuperaPasswordTextFragment.newInstance()
                    else -> LoginTextFragment.newInstance()
                }
            }
            else -> {
                when (position) {
                    0 -> return Step1TextFragment.newInstance()
                    1 -> return Step2TextFragment.newInstance()
                    2 -> return Step3TextFragment.newInstance()
                    3 -> return Step4TextFragment.newInstance()
                    4 -> return LoginTextFragment.newInstance()
                    5 -> return RecuperaPasswordTextFragment.newInstance()
                    else -> return Step1TextFragment.newInstance()
                }
            }
        }
    }
}
