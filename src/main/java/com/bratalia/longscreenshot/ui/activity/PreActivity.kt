/*
 * Shows the finished long screenshot held in the shared view model and lets the user delete its
 * saved file. initView loads the bitmap and the file path from the launch intent, and binds a
 * DeleteAction whose confirm dialog deletes the file through a system request (API 30 and up,
 * answered in deleteLauncher) or directly. Either successful path sets shouldCleanup and finishes,
 * and onDestroy then asks the view model to reload images, after a delay on some devices.
 */
package com.bratalia.longscreenshot.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.bumptech.glide.Glide
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.AppBaseMVVMActivity
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.databinding.ActivityScreenshotPreBinding
import device.DeviceUtils
import app.image.DialogUtils
import utils.MediaUtils

/**
 * 预览页
 */
class PreActivity : AppBaseMVVMActivity<BaseViewModel, ActivityScreenshotPreBinding>() {

    /**
     * Saved file path from the "preview_path" extra; it is the only file the delete flow removes.
     */
    var previewPath: String = ""

    override fun getLayoutId(): Int = R.layout.activity_screenshot_pre

    override fun initView() {
        UMPostUtils.onEvent(applicationContext, "preview_show")
        binding.setState(DeleteAction())
        // Without a bitmap there is nothing to show, so the page closes at once; the path extra is
        // read only in the else branch, and the !! there throws if it is absent.
        if (appViewModel.resultBitmap.value == null) {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.ussp_aslk),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else {
            previewPath = intent.getStringExtra("preview_path")!!
            Glide.with(applicationContext)
                .load(appViewModel.resultBitmap.value!!)
                .into(binding.closeImage)
        }

    }

    /**
     * Re-runs initView on the new intent so a new "preview_path" and bitmap replace the ones from
     * the earlier launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            initView()
        }

    }


    /**
     * Delete handler bound into the layout; as an inner class it uses previewPath, resources and
     * finish() of the enclosing activity.
     */
    inner class DeleteAction {
        val activity get() = this@PreActivity

        fun delete(v: View) {
            UMPostUtils.onEvent(applicationContext, "preview_delete_click")
            v.isEnabled = false
            val message = resources.getString(R.string.isdelete)
            DialogUtils.showTextDialog(
                this@PreActivity,
                resources.getString(R.string.menu_delete),
                message,
                resources.getString(R.string.ok_text),
                resources.getString(R.string.cancel_text), DeleteConfirmListener(
                    this@PreActivity
                )
            )
            // The view is re-enabled as soon as showTextDialog returns, so it stays disabled only
            // for the duration of that call.
            v.isEnabled = true
        }

        inner class DeleteConfirmListener(private val activity: PreActivity) : DialogUtils.DialogCallback {
            @SuppressLint("SetTextI18n")
            override fun onConfirm() {

                // DialogUtils.dialog is a shared static reference, so it is dismissed and cleared
                // before the delete starts.
                if (DialogUtils.dialog != null && DialogUtils.dialog!!.isShowing) {
                    DialogUtils.dialog!!.dismiss()
                    DialogUtils.dialog = null
                }
                try {
                    UMPostUtils.onEvent(activity.applicationContext, "preview_delete_popup_click")
                    // On API 30 and above (greater than Q) the user confirms the deletion in a
                    // system screen whose result arrives in deleteLauncher; older versions delete
                    // the file directly here.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        MediaUtils.requestDeleteMedia(activity.applicationContext, arrayOf(previewPath), deleteLauncher)
                    } else {
                        if (MediaUtils.deleteFile(activity.applicationContext, previewPath)) {
                            // Tells onDestroy that the screenshot list must be reloaded.
                            shouldCleanup = true
                            Toast.makeText(
                                activity.applicationContext,
                                resources.getString(R.string.ios_his),
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } else {
                            Toast.makeText(
                                activity,
                                resources.getString(R.string.ios_his_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                    }
                } catch (e: Exception) {
                    // A failure while deleting is reported, and the preview stays open.
                    e.printStackTrace()
                    Toast.makeText(activity, resources.getString(R.string.ios_his_failed), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onCancel() {
                if (DialogUtils.dialog != null && DialogUtils.dialog!!.isShowing) {
                    DialogUtils.dialog!!.dismiss()
                    DialogUtils.dialog = null
                }
            }
        }
    }

    var shouldCleanup: Boolean = false
    /**
     * As a field initializer it is registered before the activity starts, as
     * registerForActivityResult requires; a cancelled or failed system delete leaves the preview
     * open.
     */
    val deleteLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                Toast.makeText(applicationContext, resources.getString(R.string.ios_his), Toast.LENGTH_SHORT)
                    .show()
                shouldCleanup = true
                finish()
            }
        }

    override fun onDestroy() {
        // Only a completed delete triggers a reload; the Oppo branch posts getImg on the view
        // model's handler 1600 ms later, and the posted task uses only the model and application
        // context held in locals.
        if (shouldCleanup) {
            // OPPO 设备在 8.0 及以上延迟 1.6 秒再重新加载截图
            if (DeviceUtils.isOppoDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val model = appViewModel
                val context = applicationContext
                model.mainHandler.postDelayed({
                    model.getImg(context)
                }, 1600)
            } else {
                appViewModel.getImg(applicationContext)
            }
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request code 222 closes the preview, whatever its resultCode.
        if (requestCode == 222) {
            finish()
        }
    }

}
