/*
 * Supplies the image pages shown by the login pager: positions 0 to 3 are the four onboarding step
 * images and position 4 is the login image. The page count comes from the constructor, and any
 * position past 4 falls back to the first step image.
 */
package it.zennenor.myecomap.android.login.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The pager adapter, which provides the pages to the view pager.
 */
class LoginImagesAdapter(fragmentManager: FragmentManager, val itemsCount : Int) : FragmentPagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return itemsCount
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return Step1ImageFragment.newInstance()
            1 -> return Step2ImageFragment.newInstance()
            2 -> return Step3ImageFragment.newInstance()
            3 -> return Step4ImageFragment.newInstance()
            4 -> return LoginImageFragment.newInstance()
            else -> return Step1ImageFragment.newInstance()
        }
    }
}
