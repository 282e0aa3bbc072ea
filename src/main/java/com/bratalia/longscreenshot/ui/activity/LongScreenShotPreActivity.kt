/*
 * Shows a saved long screenshot from a file path in a tiled, zoomable view and offers close,
 * share, edit and delete actions through one click-listener class keyed by an action number. The
 * path arrives in the preview_path extra, both at creation and through onNewIntent, and every
 * action reads it from previewPath. Delete goes through a confirmation dialog whose callback
 * either asks the system for delete consent via permissionLauncher on Android 11 and later or
 * deletes the file directly on older versions. On destroy, the view model's cache is cleared
 * unless the editor was opened.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseActivity
import app.image.DialogUtils
import utils.MediaUtils
import utils.getPathBitmap
import utils.shareImage
import java.io.File

class LongScreenShotPreActivity : BaseActivity() {

    /**
     * Public so DeleteConfirmListener can read it. It is replaced each time loadPreview runs.
     */
    var previewPath: String = ""
    /**
     * Set only when handing the image to the editor, so onDestroy then skips clearCache.
     */
    private var keepCacheOnDestroy = false
    private lateinit var subsamplingScaleImageView: SubsamplingScaleImageView
    private lateinit var okTextView: TextView
    private lateinit var share: TextView
    private lateinit var edit: TextView
    private lateinit var delete: TextView

    // Receives the result of the system delete confirmation on Android 11 and above
    private val permissionLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            // Only a confirmed delete shows the success toast and closes. A refused request leaves
            // the preview open with no message.
            if (it.resultCode == RESULT_OK) {
                Toast.makeText(applicationContext, resources.getString(R.string.del_file_sucess_txt), Toast.LENGTH_SHORT).show()
                finish()
            }
        }

    override fun initView() {
        subsamplingScaleImageView = findViewById(R.id.long_pre_photoView)
        okTextView = findViewById(R.id.long_pre_ok)
        share = findViewById(R.id.long_share)
        edit = findViewById(R.id.long_edit)
        delete = findViewById(R.id.long_delete)

        okTextView.setOnClickListener(LongScreenShotPreClickListener(0))
        share.setOnClickListener(LongScreenShotPreClickListener(1))
        edit.setOnClickListener(LongScreenShotPreClickListener(2))
        delete.setOnClickListener(LongScreenShotPreClickListener(3))

        loadPreview(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_long_screenshot_preview
    }

    private fun loadPreview(intent: Intent) {
        // The extra is required: a missing preview_path throws here.
        previewPath = intent.getStringExtra("preview_path")!!
        subsamplingScaleImageView.setMinimumTileDpi(196)
        subsamplingScaleImageView.setMinimumDpi(80)
        // A scale of 1.0 makes a double tap zoom to the image's full resolution.
        subsamplingScaleImageView.setDoubleTapZoomScale(1.0f)
        // Loaded as a file Uri, so previewPath must be a file system path.
        subsamplingScaleImageView.setImage(ImageSource.uri(Uri.fromFile(File(previewPath))))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!keepCacheOnDestroy) {
            appViewModel.clearCache(applicationContext)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reloads when the running activity is reused for another screenshot, so both previewPath
        // and the view move to the new file.
        if (intent != null) {
            loadPreview(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * Action 0 closes, 1 shares, 2 opens the editor and 3 asks to delete.
     */
    private inner class LongScreenShotPreClickListener(private val action: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            when (action) {
                0 -> finish()
                1 -> {
                    val context = applicationContext
                    // The bitmap is decoded from disk again on each tap. A null result shows the
                    // image-size error toast instead of sharing.
                    val bitmap = previewPath.getPathBitmap(context)
                    if (bitmap != null) {
                        shareImage(this@LongScreenShotPreActivity, bitmap)
                    } else {
                        Toast.makeText(context, resources.getString(R.string.action_img_size_err_txt), Toast.LENGTH_SHORT).show()
                    }
                }
                2 -> {
                    val bitmap = previewPath.getPathBitmap(applicationContext)
                    if (bitmap != null) {
                        // Set before the editor starts, so this activity's onDestroy keeps the
                        // cache from then on.
                        keepCacheOnDestroy = true
                        EditImgActivity.start(this@LongScreenShotPreActivity, bitmap, true)
                    } else {
                        Toast.makeText(applicationContext, resources.getString(R.string.action_img_size_err_txt), Toast.LENGTH_SHORT).show()
                    }
                }
                3 -> {
                    val title = resources.getString(R.string.this_dialog_title)
                    val confirmText = resources.getString(R.string.del_file_txt)
                    val cancelText = resources.getString(R.string.show_keep_cancel_btn_txt)
                    // The dialog is given a DeleteConfirmListener holding this activity, which
                    // performs or cancels the deletion.
                    DialogUtils.showDialog(
                        this@LongScreenShotPreActivity,
                        title,
                        confirmText,
                        cancelText,
                        DeleteConfirmListener(this@LongScreenShotPreActivity)
                    )
                }
            }
        }
    }

    /**
     * A static nested class given the activity explicitly, so that it can reach the private
     * launcher.
     */
    class DeleteConfirmListener(private val activity: LongScreenShotPreActivity) : DialogUtils.DialogCallback {
        override fun onConfirm() {
            if (DialogUtils.dialog != null && DialogUtils.dialog?.isShowing == true) {
                DialogUtils.dialog?.dismiss()
                DialogUtils.dialog = null
            }
            try {
                // Greater than Q means Android 11 and later. There, deletion is a system consent
                // request whose result returns to permissionLauncher, so nothing more happens
                // here.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    MediaUtils.requestDeleteMedia(
                        activity.applicationContext,
                        arrayOf(activity.previewPath),
                        activity.permissionLauncher
                    )
                } else if (MediaUtils.deleteFile(activity.applicationContext, activity.previewPath)) {
                    Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.del_file_sucess_txt), Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    Toast.makeText(activity, activity.resources.getString(R.string.del_file_fail_txt), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(activity, activity.resources.getString(R.string.del_file_fail_txt), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Cancel only closes the dialog and keeps the file and the preview.
         */
        override fun onCancel() {
            if (DialogUtils.dialog != null && DialogUtils.dialog?.isShowing == true) {
                DialogUtils.dialog?.dismiss()
                DialogUtils.dialog = null
            }
        }
    }
}
