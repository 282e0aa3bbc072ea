package com.bratalia.longscreenshot.service

import app.image.ScreenCapturer

// Task: Passes an on/off flag to the shared ScreenCapturer singleton, creating it first if needed.
class FlagToggleRunnable(
    private val action: Int
) : Runnable {
    /**
     * Actions 0 and 2 and any unknown value enable the flag; only action 1 disables it.
     */
    override fun run() {
        when (action) {
            0 -> enableFlag()
            1 -> disableFlag()
            2 -> enableFlag()
            else -> enableFlagQuiet()
        }
    }

    private fun enableFlag() {
        // This is double-checked creation. The second null test under the lock stops two threads
        // that both saw null from each creating an instance.
        if (ScreenCapturer.instance == null) {
            synchronized(ScreenCapturer::class.java) {
                if (ScreenCapturer.instance == null) {
                    ScreenCapturer.instance = ScreenCapturer()
                }
            }
        }
        // The !! holds because the block above leaves the instance non-null.
        ScreenCapturer.instance!!.capture(true)
    }

    private fun disableFlag() {
        if (ScreenCapturer.instance == null) {
            synchronized(ScreenCapturer::class.java) {
                if (ScreenCapturer.instance == null) {
                    ScreenCapturer.instance = ScreenCapturer()
                }
            }
        }
        ScreenCapturer.instance!!.capture(false)
    }

    private fun enableFlagQuiet() {
        if (ScreenCapturer.instance == null) {
            synchronized(ScreenCapturer::class.java) {
                if (ScreenCapturer.instance == null) {
                    ScreenCapturer.instance = ScreenCapturer()
                }
            }
        }
        ScreenCapturer.instance!!.capture(true)
    }
}
