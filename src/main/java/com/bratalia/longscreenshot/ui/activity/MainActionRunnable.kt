/*
 * Runs the steps that turn on the floating screenshot button from MainActivity, chosen by flag.
 * Flag 0 checks the overlay and notification permissions and logs the result, flag 1 starts
 * FloatButtonService, and any other flag asks for overlay permission or, when it is granted,
 * starts the service and float flow. Flags 0 and 2 post flag 1 through runOnUiThread, and the
 * shared state lives in appViewModel's overlayEnabled and notice values.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.service.FloatButtonService
import app.image.PermissionUtils

class MainActionRunnable(val activity: MainActivity, val flag: Int) : Runnable {

    override fun run() {
        when (flag) {
            0 -> {
                var runningStatus = false
                var isAllow = true
                val map = HashMap<String, String>()
                // 悬浮
                if (PermissionUtils.canDrawOverlays(activity)) {
                    UMPostUtils.onEvent(activity.applicationContext, "pop_on")

                    activity.appViewModel.overlayEnabled.value = true
                    // runOnUiThread runs the service start at once when already on the UI thread,
                    // and posts it otherwise.
                    activity.runOnUiThread(MainActionRunnable(activity, 1))
                    runningStatus = true
                } else {
                    Toast.makeText(activity, activity.resources.getString(R.string.string_float_permission_dialog_tips), Toast.LENGTH_SHORT).show()
                    runningStatus = false
                }
                // 通知
                val managerCompat = NotificationManagerCompat.from(activity)
                if (!managerCompat.areNotificationsEnabled()) {
                    PermissionUtils.showNotificationPermissionDialog(activity, NotificationDialogCallback(activity))
                    isAllow = false
                }
                // 通知状态是否允许点击开启
                if (isAllow) {
                    activity.appViewModel.notice.value = true
                    activity.startFloatFlow(activity)
                }
                // The logged status is the string true or false, taken from the overlay check
                // only.
                map["status"] = runningStatus.toString()
                UMPostUtils.onEventMap(
                    activity.applicationContext, "float_status", map
                )

            }
            1 -> {
                val intent = Intent(activity.applicationContext, FloatButtonService::class.java)
                // From API 26 the service is started with startForegroundService, which expects it
                // to call startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.application.startForegroundService(intent)
                } else {
                    activity.application.startService(intent)
                }
            }
            else -> {
                // 检查悬浮窗权限
                if (!PermissionUtils.canDrawOverlays(activity)) {
                    // 没有悬浮窗权限，显示申请悬浮窗权限的弹窗
                    PermissionUtils.showOverlayPermissionDialog(activity, FloatDialogCallback(activity))
                } else {
                    activity.appViewModel.overlayEnabled.value = true
                    activity.appViewModel.notice.value =
                        NotificationManagerCompat.from(activity).areNotificationsEnabled()

                    activity.runOnUiThread(MainActionRunnable(activity, 1))

                    activity.startFloatFlow(activity)
                }
            }
        }
    }
}
