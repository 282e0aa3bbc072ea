/*
 * Both buttons of the splicing guide dialog go on to image picking. Cancelling also stores
 * show_splicing_guide as true in the tools_config preferences first.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.content.Context
import app.image.DialogUtils

class SplicingGuideCallback(
    private val callback: GalleryFragment.PickImageClick,
    private val fragment: GalleryFragment
) : DialogUtils.DialogCallback {
    override fun onConfirm() {
        callback.pickImages()
    }

    override fun onCancel() {
        // apply writes in the background, so image picking starts without waiting for the disk.
        fragment.requireContext()
            .getSharedPreferences("tools_config", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("show_splicing_guide", true)
            .apply()
        callback.pickImages()
    }

}
