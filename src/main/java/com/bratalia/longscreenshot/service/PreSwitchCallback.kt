package com.bratalia.longscreenshot.service

import android.content.Context
import app.image.GlobalScreenshotView

// Posts a follow-up task on the main handler when the "pre_switch" setting is on.
class PreSwitchCallback(
    private val service: FloatButtonService,
    private val key: String
) : GlobalScreenshotView.DismissCallback {
    override fun onDismiss() {
        // The "pre_switch" setting defaults to true, so the follow-up task runs unless the setting
        // was turned off.
        if (service.applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).getBoolean("pre_switch", true)) {
            service.mainHandler.post(PreviewStarter(service, key))
        }
    }
}
