package com.bratalia.longscreenshot.ui.activity

import com.zenvivel.toutiaolibrary.TT_FullVideo

/** Closes the full-screen video screen when its ad is done. */
class FullVideoCallback(private val activity: FullVideoActivity) : TT_FullVideo.FullVideoListener {
    override fun onFullVideoDone() {
        activity.finish()
    }
}
