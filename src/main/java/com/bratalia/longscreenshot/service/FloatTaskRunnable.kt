/*
 * Runs one float-window action chosen by code. Action 0 opens StitchActivity with the float
 * window's lastTopIndex, 1 clears isCapturing and starts a long shot, 2 starts capture again in
 * the current mode, and any other value loads images through the view model.
 */
package com.bratalia.longscreenshot.service

import android.content.Intent
import android.util.Log
import com.bratalia.longscreenshot.ui.activity.StitchActivity

// Handles quick float-window actions such as opening Stitch or kicking off capture.
class FloatTaskRunnable(
    private val action: Int,
    private val service: FloatButtonService
) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                try {
                    val intent = Intent(service.applicationContext, StitchActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // floatWindow!! throws when the window is null; the catch below only logs it,
                    // so no activity opens and nothing crashes.
                    intent.putExtra("top_index", service.floatWindow!!.lastTopIndex)
                    service.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("aaaaaa", "startStitchActivity: ", e)
                }
            }
            1 -> {
                service.isCapturing = false
                service.startLongShot()
            }
            2 -> {
                service.startCapture(service.currentMode)
            }
            else -> {
                service.appViewModel.getImg(service.applicationContext)
            }
        }
    }
}
