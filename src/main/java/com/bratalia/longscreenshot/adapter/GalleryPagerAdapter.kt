/*
 * Backs a ViewPager with one inflated item view per ImageMedia in items; the page object is the
 * view itself, which isViewFromObject compares by identity. After replacing items the caller must
 * notify the pager, and every page is then rebuilt.
 */
package com.bratalia.longscreenshot.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.bean.ImageMedia
import com.bratalia.longscreenshot.databinding.ItemGalleryImgBindingImpl

/**
 * The gallery pager's pages, one picture each.
 */
class GalleryPagerAdapter : PagerAdapter() {

    var items: List<ImageMedia> = emptyList()

    override fun getCount(): Int = items.size

    override fun isViewFromObject(view: View, page: Any): Boolean = view === page

    /** Pages are made anew after a change, so a deleted picture's page goes. */
    override fun getItemPosition(page: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without attaching, so the root can be added to the container here and later
        // removed in destroyItem.
        val binding = ItemGalleryImgBindingImpl(LayoutInflater.from(container.context).inflate(R.layout.item_gallery_img, container, false), null)
        binding.setMedia(items[position])
        binding.executePendingBindings()
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }
}
