/*
 * Builds the fragment for each of the three tab positions when the FragmentManager has none for
 * that position yet.
 */
package com.bratalia.longscreenshot.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.bratalia.longscreenshot.ui.fragment.GalleryFragment
import com.bratalia.longscreenshot.ui.fragment.LongScreenshotFragment
import com.bratalia.longscreenshot.ui.fragment.SettingFragment

/**
 * The main screen's tabs: long screenshot, gallery, settings. Only the shown tab is resumed.
 */
class MyPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = 3

    /**
     * Any position other than 0 or 1 gives the settings tab; with a count of 3 that is only
     * position 2.
     */
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> LongScreenshotFragment()
        1 -> GalleryFragment()
        else -> SettingFragment()
    }
}
