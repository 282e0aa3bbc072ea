package com.bratalia.longscreenshot.ui.activity

import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.AppBaseMVVMActivity
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.bean.StitchBitmapData
import com.bratalia.longscreenshot.databinding.ActivityStitchTrimBinding

/**
 * Trims the seam of two adjacent pieces: the upper and lower screenshots are dragged against each other.
 */
class StitchTrimActivity : AppBaseMVVMActivity<BaseViewModel, ActivityStitchTrimBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_stitch_trim

    override fun initView() {
        binding.toolbar.setNavigationOnClickListener { finish() }
        val indexes = intent.getIntArrayExtra("image_adjustment_index")
        val list = intent.getParcelableArrayListExtra<StitchBitmapData>("image_adjustment_height")
        // The task reads the views' heights, so it runs once they are laid out.
        binding.topView.post(StitchTrimSetupTask(indexes, list, this))
    }
}
