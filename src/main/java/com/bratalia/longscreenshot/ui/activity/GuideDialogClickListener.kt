/*
 * Closes the guide dialog and records that it was seen, then moves on: flag 0 marks the auto guide
 * and opens the accessibility dialog, while any other flag marks the plain guide and requests
 * storage permission.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Context
import android.view.View
import app.image.DialogUtils

class GuideDialogClickListener(val activity: GetMediaProjectionActivity, val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (flag) {
            0 -> {
                // The shared dialog is nulled after dismissing so a later check does not touch a
                // closed dialog.
                if (DialogUtils.dialog != null && DialogUtils.dialog!!.isShowing) {
                    DialogUtils.dialog!!.dismiss()
                    DialogUtils.dialog = null
                }
                // 记录引导弹窗已显示过
                activity.applicationContext.getSharedPreferences(
                    "tools_config", Context.MODE_PRIVATE
                ).edit().putBoolean("show_long_auto_guide", true).apply()
                // The flag is written with apply, so it is saved in the background and this next
                // step runs right away.
                activity.showAccessibilityDialog()
            }
            else -> {
                if (DialogUtils.dialog != null && DialogUtils.dialog!!.isShowing) {
                    DialogUtils.dialog!!.dismiss()
                    DialogUtils.dialog = null
                }
                // 记录引导弹窗已显示过
                activity.applicationContext.getSharedPreferences(
                    "tools_config", Context.MODE_PRIVATE
                ).edit().putBoolean("show_long_guide", true).apply()
                activity.requestStoragePermission()
            }
        }
    }
}
