/*
 * Keeps the state of the three-page main screen, namely title, current page, bottom-navigation
 * selection and a page icon, and keeps the pager and the bottom navigation in step. Swiping to a
 * page sets the selected item and the icon through onPageChangeListener. Tapping an item goes
 * through onBottomNavigationItemSelected to onTabSelected, which only updates position.
 */
package com.bratalia.longscreenshot.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.MyPagerAdapter
import com.bratalia.longscreenshot.base.BaseViewModel

/**
 * 主 ViewModel
 */
class MainViewModel : BaseViewModel() {

    /**
     * Set by onPageSelected: page 0 gets icon_tab_settings, page 1 icon_add_homepage, and any
     * other page icon_homepage.
     */
    val iconRes: MutableLiveData<Int> = MutableLiveData()
    @JvmField
    val adapter: MutableLiveData<MyPagerAdapter> = MutableLiveData()

    @JvmField
    val title = MutableLiveData<String>("长截屏")
    // Tab
    @JvmField
    val position = MutableLiveData<Int>(0)

    /** The tabs' bottom-navigation items, page by page. */
    private val tabs = intArrayOf(R.id.tab_long_screenshot, R.id.tab_gallery, R.id.tab_setting)

    /** The selected bottom-navigation item, which follows the page. */
    @JvmField
    val bottomNavResId = MutableLiveData<Int>(tabs[0])

    @JvmField
    val onPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            // tabs[position] maps the page to its item, so position must be below tabs.size.
            override fun onPageSelected(position: Int) {
                bottomNavResId.value = tabs[position]
                when (position) {
                    0 ->  {
                        iconRes.value = R.drawable.icon_tab_settings
                    }
                    1 -> {
                        iconRes.value = R.drawable.icon_add_homepage
                    }
                    else -> {
                        iconRes.value = R.drawable.icon_homepage
                    }
                }
            }
        }

    /**
     * Only records the chosen index; the page itself changes through observers of position.
     */
    val onTabSelected: (Int) -> Unit = { index -> position.value = index }

    @JvmField
    val onBottomNavigationItemSelected = BottomNavigationView.OnNavigationItemSelectedListener {
        // indexOf gives -1 for an item id that is not in tabs, and that -1 is what position then
        // receives.
        onTabSelected(tabs.indexOf(it.itemId))
        // Returning true lets the tapped item show as selected.
        true
    }
}
