/*
 * Answers the notification-permission dialog: confirming logs an event and opens the notification
 * settings, and cancelling still starts the float flow.
 */
package com.bratalia.longscreenshot.ui.activity

import com.zenvivel.umlibrary.UMPostUtils
import app.image.DialogUtils
import app.image.PermissionUtils

/**
 * 通知开关状态的弹框回调
 */
class NotificationDialogCallback(val activity: MainActivity) : DialogUtils.DialogCallback {

    override fun onConfirm() {
        UMPostUtils.onEvent(activity.applicationContext, "noti_on_click")
        PermissionUtils.openNotificationSettings(activity)
    }

    override fun onCancel() {
        activity.startFloatFlow(activity)
    }
}
