/*
 * Handles the buttons on LongScreenShotPreActivity, choosing by flag after logging an analytics
 * event for each. Flag 0 closes the preview, 1 shares previewPath, 2 reopens that file in
 * EditImgActivity, and any other flag asks for delete confirmation through DeleteConfirmListener.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import app.image.DialogUtils
import app.image.ShareUtils

class LongScreenShotPreClickListener(val activity: LongScreenShotPreActivity, val flag: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (flag) {
            // 返回
            0 -> {
                UMPostUtils.onEvent(
                    activity.applicationContext, "pic_saved_finish_click"
                )
                activity.finish()
            }// 分享
            // Any exception from sharing is caught and shown as a short toast, so the preview
            // stays open.
            1 -> try {
                UMPostUtils.onEvent(
                    activity.applicationContext, "pic_saved_finish_share_click"
                )
                ShareUtils.share(activity, activity.previewPath)
            } catch (e: Exception) {
                Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                UMPostUtils.onEvent(
                    activity.applicationContext, "pic_saved_finish_edit_click"
                )
                val intent = Intent(activity.applicationContext, EditImgActivity::class.java)
                intent.putExtra("image_path", activity.previewPath)
                activity.startActivity(intent)
                // The preview is finished after starting the editor, so backing out of the editor
                // does not return to it.
                activity.finish()
            }
            else -> {
                // The button is disabled while the confirmation dialog is built and re-enabled
                // once showTextDialog returns; the delete itself is left to DeleteConfirmListener.
                v.isEnabled = false
                UMPostUtils.onEvent(
                    activity.applicationContext, "pic_saved_finish_delete_click"
                )
                DialogUtils.showTextDialog(
                    activity,
                    activity.resources.getString(R.string.menu_delete),
                    activity.resources.getString(R.string.isdelete),
                    activity.resources.getString(R.string.ok_text),
                    activity.resources.getString(R.string.cancel_text),
                    LongScreenShotPreActivity.DeleteConfirmListener(activity)
                )
                v.isEnabled = true
            }
        }
    }
}
