/*
 * Handles the float controller's cancel and finish actions. Cancel clears isCapturing and
 * stopPending, resets the long shot, recycles bitmaps, releases the capturer, detaches the window
 * callback and clears isBusy so taps work again. Finish marks a stop as pending, hides both float
 * views, then posts a capturer flag change 100 ms later.
 */
package com.bratalia.longscreenshot.service

import android.view.View
import com.zenvivel.umlibrary.UMPostUtils
import app.overlay.FloatController

// Handles floating-controller callbacks for bubble long-shot cancel and finish actions.
class BubbleLongShotListener(private val service: FloatButtonService) : FloatController.FloatCallback {
    override fun onCancel() {
        UMPostUtils.onEvent(service.applicationContext, "bubble_longshot_cancel_click")
        service.isCapturing = false
        service.stopPending = false
        service.resetLongShot()
        service.appViewModel.recycleBitmaps()
        service.releaseCapturer()
        if (service.floatWindow != null) {
            service.floatWindow!!.serviceCallback = null
        }
        service.isBusy = false
    }

    override fun onComplete() {
        UMPostUtils.onEvent(service.applicationContext, "bubble_longshot_finish_click")
        service.isCapturing = false
        service.stopPending = true
        if (service.floatWindow != null) {
            service.floatWindow!!.floatView.visibility = View.INVISIBLE
        }
        service.longButtonView?.floatView?.visibility = View.INVISIBLE
        // Action 3 reaches FlagToggleRunnable's else branch, so this passes true to the capturer
        // once the views are hidden.
        service.mainHandler.postDelayed(FlagToggleRunnable(3), 100)
    }
}
