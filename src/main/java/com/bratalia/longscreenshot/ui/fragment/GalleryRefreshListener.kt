/*
 * Reloads the images through the fragment's view model whenever the user pulls the gallery's
 * swipe-to-refresh layout.
 */
package com.bratalia.longscreenshot.ui.fragment

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class GalleryRefreshListener(private val fragment: GalleryFragment) :
    SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        fragment.appViewModel.getImg(fragment.requireContext())
    }
}
