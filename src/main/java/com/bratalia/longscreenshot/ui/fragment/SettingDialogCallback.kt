/*
 * Opens the system notification settings when the user confirms the dialog. Cancelling changes
 * nothing.
 */
package com.bratalia.longscreenshot.ui.fragment

import app.image.DialogUtils
import app.image.PermissionUtils

class SettingDialogCallback(private val fragment: SettingFragment) : DialogUtils.DialogCallback {
    override fun onConfirm() {
        PermissionUtils.openNotificationSettings(fragment.requireActivity())
    }

    override fun onCancel() {

    }

}
