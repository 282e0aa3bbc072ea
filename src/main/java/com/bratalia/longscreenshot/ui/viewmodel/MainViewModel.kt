package com.bratalia.longscreenshot.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.MyPagerAdapter
import com.bratalia.longscreenshot.base.BaseViewModel

/**
 * 主 ViewModel
 */
class MainViewModel : BaseViewModel() {

    val iconRes: MutableLiveData<Int> = MutableLiveData()
    val pagerAdapter: MutableLiveData<MyPagerAdapter> = MutableLiveData()

    val title = MutableLiveData<String>("长截屏")
    // Tab
    val pageIndex = MutableLiveData<Int>(0)
    val mViewPagerOnPageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) = Unit

            // Position 0 shows the settings icon, position 1 the add-homepage icon, and every
            // other position the homepage icon.
            override fun onPageSelected(position: Int) {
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
     * Only records the chosen index; the page itself changes through observers of pageIndex.
     */
    val onTabSelected: (Int) -> Unit = { index -> pageIndex.value = index }
}
