/*
 * Answers the overlay-permission dialog: confirming logs an event and opens the app-name dialog,
 * while cancelling turns the overlay setting off and still starts the float flow when
 * notifications are enabled.
 */
package com.bratalia.longscreenshot.ui.activity

import androidx.core.app.NotificationManagerCompat
import com.zenvivel.umlibrary.UMPostUtils
import listener.ClickListener
import app.image.DialogUtils
import app.image.PermissionUtils

/**
 * 悬浮窗弹框回调
 */
class FloatDialogCallback(val activity: MainActivity) : DialogUtils.DialogCallback {

    override fun onConfirm() {
        UMPostUtils.onEvent(activity.applicationContext, "float_on_click")
        DialogUtils.showAppNameDialog(activity, ClickListener(3, activity))
    }

    override fun onCancel() {
        activity.appViewModel.overlayEnabled.value = false

        // notice ends false while the notification dialog is shown, so the service and flow start
        // here only if notifications are already on.
        activity.appViewModel.notice.value =
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                PermissionUtils.showNotificationPermissionDialog(activity, NotificationDialogCallback(activity))
                false
            } else {
                true
            }

        if (activity.appViewModel.notice.value == true) {
            activity.runOnUiThread(MainActionRunnable(activity, 1))

            activity.startFloatFlow(activity)
        }
    }
}
