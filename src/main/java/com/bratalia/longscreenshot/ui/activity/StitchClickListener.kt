/*
 * Handles two clicks in StitchActivity, chosen by mode. Mode 0 runs the back handling, and any
 * other value logs a click event, shows a saving dialog and stitches the bitmaps into a new file
 * on the IO dispatcher.
 */
package com.bratalia.longscreenshot.ui.activity

import android.view.View
import androidx.lifecycle.viewModelScope
import util.SAVE_DIR
import util.newScreenshotFileName
import util.showProgressDialog
import com.zenvivel.umlibrary.UMPostUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StitchClickListener(
    val activity: StitchActivity,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(mode) {
            0 -> {
                activity.handleBack()
            }
            else -> {
                UMPostUtils.onEvent(
                    activity.applicationContext,
                    "long_pic_compound_click"
                )
                activity.progressDialog = showProgressDialog(
                    activity,
                    "保存中..."
                )
                activity.savePath = SAVE_DIR + newScreenshotFileName()
                val viewModel = activity.getViewModel()
                // The path is copied to a local before launching, so the coroutine keeps this
                // value even if savePath changes later.
                val path = activity.savePath!!
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    viewModel.saveStitchBitmap(path)
                }
            }
        }
    }
}
