/*
 * Builds the login screen from two ViewPagers, one for images and one for texts, plus a tab
 * indicator. All three are sized by the "OnboardingViewShown" preference. On a first run the
 * images get NUM_PAGES pages, the texts get one more, and four tabs track the text pager. Once
 * onboarding has been shown, the pagers shrink to 1 and 2 pages and the tabs are hidden. Paging is
 * disabled on both pagers through their isPagingEnabled flag.
 */
package it.zennenor.myecomap.android

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import it.zennenor.myecomap.android.common.ViewPagerCustomDuration
import it.zennenor.myecomap.android.login.ui.LoginImagesAdapter
import it.zennenor.myecomap.android.login.ui.LoginTextsAdapter

class LoginActivity : AppCompatActivity()
{
    companion object
    {
        // Number of onboarding image pages; the text pager uses one more than this.
        private const val NUM_PAGES = 5
    }

    private lateinit var viewPagerImages: ViewPagerCustomDuration
    private lateinit var viewPagerTexts: ViewPagerCustomDuration

    /**
     * Readable from outside but set only here, from the stored preference.
     */
    var onboardingShown = false
        private set

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        // A missing preference reads as false, so a fresh install shows the full onboarding.
        onboardingShown = getSharedPreferences("ui_preferences", Context.MODE_PRIVATE)
            ?.getBoolean("OnboardingViewShown", false) ?: false
        viewPagerImages = findViewById<ViewPagerCustomDuration>(R.id.images).apply {
            adapter = LoginImagesAdapter(
                supportFragmentManager,
                if (onboardingShown) 1 else NUM_PAGES
            )
            // The image pager is given a larger duration factor (7.0) than the text pager (4.0).
            setScrollDurationFactor(7.0)
            isPagingEnabled = false
        }

        viewPagerTexts = findViewById<ViewPagerCustomDuration>(R.id.texts)
        val tabLayout = findViewById<TabLayout>(R.id.pagecontrol)

        // Four tabs, one fewer than NUM_PAGES, cover text positions 0 to 3; later positions hide
        // the indicator instead.
        if (!onboardingShown) {
            tabLayout.addTab(tabLayout.newTab())
            tabLayout.addTab(tabLayout.newTab())
            tabLayout.addTab(tabLayout.newTab())
            tabLayout.addTab(tabLayout.newTab())
        } else {
            tabLayout.visibility = View.GONE
        }

        viewPagerTexts.apply {
            adapter = LoginTextsAdapter(
                supportFragmentManager,
                if (onboardingShown) 2 else NUM_PAGES + 1
            )
            setScrollDurationFactor(4.0)
            isPagingEnabled = false
        }
        if (!onboardingShown) {
            viewPagerTexts.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // For example, position 2 selects tab 2, while positions 4 and 5 hide the tab
                    // layout. Nothing here makes it visible again if an earlier page is selected
                    // afterwards.
                    if (position >= NUM_PAGES - 1) {
                        tabLayout.visibility = View.GONE
                    } else {
                        tabLayout.getTabAt(position)?.select()
                    }
                }
            })
        }
    }
}
