/*
 * Handles clicks on the long-screenshot screen in one of two ways, chosen by the action code. Code
 * 0 asks the main activity to run its action 2 after a delay of 300. Any other code closes the
 * shared dialog and then requests the overlay permission.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.view.View
import com.bratalia.longscreenshot.ui.activity.MainActionRunnable
import com.bratalia.longscreenshot.ui.activity.MainActivity
import app.image.DialogUtils
import app.image.PermissionUtils

class LongScreenshotClickListener(private val fragment: LongScreenshotFragment, private val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val mainActivity = fragment.requireActivity() as MainActivity
                mainActivity.runDelayed(MainActionRunnable(mainActivity, 2), 300)
            }

            else -> {
                // The shared reference is cleared only when that dialog is showing. A dialog that
                // is already hidden stays referenced.
                DialogUtils.dialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        DialogUtils.dialog = null
                    }
                }
                PermissionUtils.requestOverlayPermission(fragment.requireActivity())
            }
        }
    }
}
