/*
 * Bridges auto-shot controller callbacks to AutoScreenshotService, logging an analytics event
 * first in each one. Cancel stops capture and empties both the view model's bitmap list and the
 * service's own list, start schedules delayed steps, and complete shows the result.
 */
package com.bratalia.longscreenshot.service

import com.zenvivel.umlibrary.UMPostUtils
import app.overlay.AutoShotController

// Handles auto-screenshot callbacks for cancel, start, and complete events.
class AutoShotListener(private val service: AutoScreenshotService) : AutoShotController.AutoShotCallback {
    override fun onCancel() {
        UMPostUtils.onEvent(service.applicationContext, "autoshot_cancel_click")
        service.stopCapture()
        if (service.viewModel.bitmaps.value != null) {
            service.viewModel.bitmaps.value?.clear()
        }
        service.bitmaps.clear()
    }

    override fun onStart() {
        UMPostUtils.onEvent(service.applicationContext, "autoshot_start_click")
        // Both tasks go on the same handler: at 300 ms a type-2 AutoShotRunnable hides the long
        // button, and at 500 ms FlagToggleRunnable(0) passes true to the capturer.
        service.handler.postDelayed(AutoShotRunnable(service, 2), 300)
        service.handler.postDelayed(FlagToggleRunnable(0), 500)
    }

    override fun onComplete() {
        UMPostUtils.onEvent(service.applicationContext, "autoshot_finish_click")
        service.showResult(service)
    }
}
