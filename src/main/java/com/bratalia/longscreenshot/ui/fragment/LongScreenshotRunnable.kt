/*
 * Runs a deferred step on the long-screenshot fragment, chosen by an action code. Code 0 switches
 * the capture mode, while 1 and every other value turn the save and share cards back on.
 */
package com.bratalia.longscreenshot.ui.fragment

class LongScreenshotRunnable(private val fragment: LongScreenshotFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.switchCaptureMode()
            1 -> {
                fragment.mDatabind.saveCard.isEnabled = true
                fragment.mDatabind.shareCard.isEnabled = true
            }

            else -> {
                fragment.mDatabind.saveCard.isEnabled = true
                fragment.mDatabind.shareCard.isEnabled = true
            }
        }
    }

}
