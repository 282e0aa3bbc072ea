/*
 * On confirm, shows the app-name dialog with a listener using action 1, so pressing its button
 * requests the overlay permission. Cancel does nothing.
 */
package com.bratalia.longscreenshot.ui.fragment

import app.image.DialogUtils

class LongScreenshotDialogCallback(private val fragment: LongScreenshotFragment) : DialogUtils.DialogCallback {
    override fun onConfirm() {
        DialogUtils.showAppNameDialog(fragment.requireActivity(), LongScreenshotClickListener(fragment, 1))
    }

    override fun onCancel() {
    }

}
