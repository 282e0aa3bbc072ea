/*
 * Writes the kept row ranges of both trim views into the given list and hands that list back as
 * the activity's OK result.
 */
package com.bratalia.longscreenshot.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.bratalia.longscreenshot.bean.StitchBitmapData

/**
 * Confirms the trim: gives back the rows the two pieces now keep, upper first.
 */
class TrimConfirmListener(
    private val bitmapDataList: ArrayList<StitchBitmapData>,
    private val activity: StitchTrimActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val top = activity.binding.topView
        val bottom = activity.binding.bottomView
        // The list must already hold at least two entries, since set replaces slots 0 and 1 and
        // throws otherwise.
        bitmapDataList[0] = StitchBitmapData(top.getRemainTop(), top.getRemainBottom())
        bitmapDataList[1] = StitchBitmapData(bottom.getRemainTop(), bottom.getRemainBottom())
        activity.setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("image_adjustment_request", bitmapDataList))
        activity.finish()
    }
}
