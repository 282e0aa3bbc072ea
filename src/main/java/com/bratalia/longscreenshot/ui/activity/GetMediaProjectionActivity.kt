/*
 * Acts as a short-lived gatekeeper that, depending on the is_auto, is_long and is_storage extras,
 * walks the user through a one-time guide dialog, the accessibility-service check and the storage
 * permission before asking the system for screen-capture consent. initView picks the entry point.
 * Guide clicks, the accessibility dialog, onResume after returning from settings and the
 * DOPermissions callbacks all lead into requestStoragePermission, which calls startScreenCapture
 * once storage access is held. The capture result is stored on appViewModel and handed on by
 * starting AutoScreenshotService or FloatButtonService with an action string, after which the
 * activity finishes with no transition. One dialog at a time lives in the shared
 * DialogUtils.dialog slot, and each handler dismisses and clears it.
 */
package com.bratalia.longscreenshot.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseActivity
import com.bratalia.longscreenshot.service.AutoScreenshotService
import com.bratalia.longscreenshot.service.FloatButtonService
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import com.tools.permissions.library.DOPermissions
import popup.PermissionPopup
import popup.PopupHelper
import app.image.DialogUtils
import app.image.PermissionUtils

class GetMediaProjectionActivity : BaseActivity(), DOPermissions.DOPermissionsCallbacks {

    private var autoMode = false
    private var longMode = false
    private var storageMode = false
    /**
     * Set before the consent intent is launched, so a second grant callback cannot start a second
     * capture request. It is reset only when launching throws.
     */
    private var projectionRequested = false
    /**
     * Set just before opening accessibility settings, so only the next onResume re-checks the
     * service instead of every resume.
     */
    private var returnFromAccessibility = false
    /**
     * Main-looper handler used only for the delayed storage popup. onDestroy empties it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Re-checks the whole storage set rather than the denied list. If every storage permission is
     * still held, nothing happens; otherwise a toast shows and the activity closes.
     */
    override fun onPermissionsDenied(perms: List<String>) {
        if (!DOPermissions.getInstance().hasPermission(this, *PermissionUtils.storagePermissions)) {
            Toast.makeText(applicationContext, "获取权限失败", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Acts only once every storage permission is held. In storage-only mode the grant is the whole
     * goal, so the activity closes; in any other mode it continues to capture consent.
     */
    override fun onPermissionsGranted(perms: ArrayList<String>?) {
        if (DOPermissions.getInstance().hasPermission(this, *PermissionUtils.storagePermissions)) {
            if (storageMode) {
                finish()
            } else {
                startScreenCapture()
            }
        }
    }

    override fun initView() {
        // All three extras default to false. Auto mode wins over long mode, and long mode wins
        // over storage mode. With none set, the flow goes straight to storage permission and then
        // capture.
        autoMode = intent.getBooleanExtra("is_auto", false)
        longMode = intent.getBooleanExtra("is_long", false)
        storageMode = intent.getBooleanExtra("is_storage", false)

        if (autoMode) {
            // GuideDialogClickListener(0) writes this flag as true, so the auto guide appears only
            // until it is first tapped.
            val hasRead = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                .getBoolean("show_long_auto_guide", false)
            if (!hasRead) {
                val builder = AlertDialog.Builder(this, R.style.transparentFrameWindowStyle)
                val view = LayoutInflater.from(this).inflate(R.layout.guide_dialog_long_auto, null, false)
                // The dialog is held in the shared DialogUtils slot so that the click listener
                // can dismiss it and clear it.
                DialogUtils.dialog = builder.setView(view).create()
                // Here the whole inflated view is the click target. Mode 0 records the guide as
                // read and continues to the accessibility check.
                view.setOnClickListener(GuideDialogClickListener(0))
                DialogUtils.dialog!!.apply {
                    setCanceledOnTouchOutside(false)
                    // The dialog cannot be cancelled by back or by an outside touch, so the click
                    // listener is the only way forward and the flow cannot stall without a next
                    // step.
                    setCancelable(false)
                    val window = window!!
                    val layoutParams = window.attributes
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.gravity = Gravity.CENTER
                    layoutParams.windowAnimations = R.style.PopupAnimation
                    window.attributes = layoutParams
                    show()
                }
            } else {
                showAccessibilityDialog()
            }
        } else if (!autoMode && longMode) {
            val hasRead = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                .getBoolean("show_long_guide", false)
            if (!hasRead) {
                val builder = AlertDialog.Builder(this, R.style.guideDialogStyle)
                val view = LayoutInflater.from(this).inflate(R.layout.guide_dialog_long, null, false)
                val dialogBtn: TextView = view.findViewById(R.id.guide_dialog_btn)
                val dialogImg: ImageView = view.findViewById(R.id.guide_dialog_img)
                Glide.with(this).asGif().load(R.drawable.long_guide).into(dialogImg)
                // Only the button is clickable here. Mode 1 records show_long_guide and moves on
                // to requestStoragePermission.
                dialogBtn.setOnClickListener(GuideDialogClickListener(1))
                DialogUtils.dialog = builder.setView(view).create()
                DialogUtils.dialog!!.apply {
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                    val window = window!!
                    val layoutParams = window.attributes
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    layoutParams.gravity = Gravity.CENTER
                    layoutParams.windowAnimations = R.style.PopupAnimation
                    window.attributes = layoutParams
                    show()
                }
            } else {
                requestStoragePermission()
            }
        } else {
            // Storage-only mode: ask for the permission if it is missing, then close, without
            // requesting capture.
            if (!autoMode && !longMode && storageMode) {
                if (!DOPermissions.getInstance().hasPermission(this, *PermissionUtils.storagePermissions)) {
                    // The permission popup is delayed by 500 ms. When the permission is already
                    // granted, there is nothing to ask and the activity closes.
                    mainHandler.postDelayed({
                        PopupHelper.getInstance().showPermissionPopup(this, PermissionPopupListener(this))
                    }, 500L)
                } else {
                    finish()
                }
            } else {
                // No mode extra is set, so the activity goes directly to storage permission and
                // then capture consent.
                requestStoragePermission()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_screen_capture_get
    }

    /**
     * Takes the activity explicitly. On confirm it closes the helper's popup if it is still
     * showing, then fires the system storage request, whose result comes back through
     * onRequestPermissionsResult.
     */
    private class PermissionPopupListener(private val activity: GetMediaProjectionActivity) :
        PermissionPopup.PopupListener {
        override fun onConfirm() {
            val popupHelper = PopupHelper.getInstance()
            val popupWindow = popupHelper.popupWindow
            if (popupWindow != null && popupWindow.isShowing) {
                popupWindow.dismiss()
            }
            DOPermissions.getInstance().requestPermission(activity, *PermissionUtils.storagePermissions)
        }
    }

    /**
     * Mode 0 ends the auto guide and mode 1 ends the long guide. Each marks its guide as read in
     * tools_config so it is not shown again.
     */
    private inner class GuideDialogClickListener(private val mode: Int) : View.OnClickListener {
        override fun onClick(v: View?) {
            val prefs = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
            // Dismissing and nulling the slot first frees it before showAccessibilityDialog may
            // fill it with a new dialog.
            if (DialogUtils.dialog != null && DialogUtils.dialog?.isShowing == true) {
                DialogUtils.dialog?.dismiss()
                DialogUtils.dialog = null
            }
            if (mode == 0) {
                prefs.edit().putBoolean("show_long_auto_guide", true).apply()
                showAccessibilityDialog()
            } else {
                prefs.edit().putBoolean("show_long_guide", true).apply()
                requestStoragePermission()
            }
        }
    }

    /**
     * When the accessibility service is off, logs a show event and offers to open settings. When
     * it is on, skips straight to the storage step.
     */
    fun showAccessibilityDialog() {
        if (!PermissionUtils.isAccessibilityEnabled(applicationContext)) {
            UMPostUtils.onEvent(applicationContext, "accessibility_pop_show")
            val callback = object : DialogUtils.DialogCallback {
                override fun onConfirm() {
                    if (DialogUtils.dialog != null && DialogUtils.dialog?.isShowing == true) {
                        DialogUtils.dialog?.dismiss()
                        DialogUtils.dialog = null
                    }
                    UMPostUtils.onEvent(applicationContext, "accessibility_pop_on_click")
                    // Broadcasts type 1 on the float-button action before leaving for settings.
                    // onResume sends type 0 if the service is still off on return.
                    val intent = Intent("floatbtn_service_action")
                    intent.putExtra("floatbtn_service_type", 1)
                    sendBroadcast(intent)
                    // Must be set before startActivity so the onResume that runs on return sees
                    // it.
                    returnFromAccessibility = true
                    startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                }

                override fun onCancel() {
                    if (DialogUtils.dialog != null && DialogUtils.dialog?.isShowing == true) {
                        DialogUtils.dialog?.dismiss()
                        DialogUtils.dialog = null
                    }
                    // Cancelling ends the whole flow and no capture request is made.
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
            DialogUtils.showIconDialog(
                this,
                resources.getString(R.string.dialog_permission_title),
                resources.getString(R.string.dialog_accessibility_text),
                resources.getString(R.string.dialog_open),
                resources.getString(R.string.cancel),
                2,
                callback
            )
        } else {
            requestStoragePermission()
        }
    }

    /**
     * The shared next step of every path. If storage access is already granted, it skips the
     * system dialog and starts capture at once; otherwise the grant arrives later through
     * onPermissionsGranted, which calls startScreenCapture.
     */
    fun requestStoragePermission() {
        if (DOPermissions.getInstance().hasPermission(this, *PermissionUtils.storagePermissions)) {
            startScreenCapture()
        } else {
            DOPermissions.getInstance().requestPermission(this, *PermissionUtils.storagePermissions)
        }
    }

    private fun startScreenCapture() {
        if (!projectionRequested) {
            try {
                // Flagged before launching, so a grant callback that arrives while consent is open
                // is ignored. The catch clears the flag, shows a toast and finishes.
                projectionRequested = true
                val projectionManager = application.getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                // Request code 44 is the only code onActivityResult handles.
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 44)
            } catch (e: Exception) {
                projectionRequested = false
                Toast.makeText(applicationContext, "出现错误，请再试一次", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 44) {
            // Consent counts only with RESULT_OK and a non-null data Intent; anything else goes to
            // the reject branch.
            if (resultCode == RESULT_OK && data != null) {
                val serviceIntent = if (autoMode) Intent(applicationContext, AutoScreenshotService::class.java)
                else Intent(applicationContext, FloatButtonService::class.java)

                // The consent Intent and result code are stored on the shared view model rather
                // than put into the service intent.
                appViewModel.launchIntent = data
                appViewModel.pendingCount = resultCode

                if (autoMode) {
                    serviceIntent.action = "start_auto_action"
                    applicationContext.startService(serviceIntent)
                } else {
                    serviceIntent.action = "float.service.screenshot"
                    // From Android O onward, the float-button service is started with
                    // startForegroundService. The auto service always uses startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        applicationContext.startForegroundService(serviceIntent)
                    } else {
                        applicationContext.startService(serviceIntent)
                    }
                }
                finish()
                overridePendingTransition(0, 0)
            } else {
                // A denied or empty result still starts the same service with
                // media_permission_reject. The choice of service and start method mirrors the
                // success branch.
                val serviceIntent = if (autoMode) Intent(applicationContext, AutoScreenshotService::class.java)
                else Intent(applicationContext, FloatButtonService::class.java)

                if (autoMode) {
                    serviceIntent.action = "media_permission_reject"
                    applicationContext.startService(serviceIntent)
                } else {
                    serviceIntent.action = "media_permission_reject"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        applicationContext.startForegroundService(serviceIntent)
                    } else {
                        applicationContext.startService(serviceIntent)
                    }
                }
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the storage-mode popup still waiting on mainHandler when the screen closes first.
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the raw result to DOPermissions with this activity as the callbacks target.
        DOPermissions.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
        // The flag is cleared first, so only the first resume after visiting settings runs this
        // check.
        if (returnFromAccessibility) {
            returnFromAccessibility = false
            // If the service is still off, the activity shows a toast, broadcasts type 0 and
            // closes without asking for storage or capture.
            if (!PermissionUtils.isAccessibilityEnabled(applicationContext)) {
                Toast.makeText(applicationContext, resources.getString(R.string.auto_acc_toast_txt), Toast.LENGTH_LONG).show()
                val intent = Intent("floatbtn_service_action")
                intent.putExtra("floatbtn_service_type", 0)
                sendBroadcast(intent)
                finish()
            } else {
                requestStoragePermission()
            }
        }
    }
}
