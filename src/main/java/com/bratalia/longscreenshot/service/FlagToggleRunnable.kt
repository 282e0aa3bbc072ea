/*
 * Maps an action code to ScreenCapturer.instance.capture: action 1 passes false, and every other
 * value passes true.
 */
package com.bratalia.longscreenshot.service

import app.image.ScreenCapturer

// Passes an on/off flag to the shared ScreenCapturer singleton.
class FlagToggleRunnable(
    private val action: Int
) : Runnable {
    /**
     * For example, action 3 posted by BubbleLongShotListener reaches the else branch and passes
     * true.
     */
    override fun run() {
        when (action) {
            0 -> enableFlag()
            1 -> disableFlag()
            2 -> enableFlag()
            else -> enableFlag()
        }
    }

    private fun enableFlag() {
        ScreenCapturer.instance.capture(true)
    }

    private fun disableFlag() {
        ScreenCapturer.instance.capture(false)
    }
}
