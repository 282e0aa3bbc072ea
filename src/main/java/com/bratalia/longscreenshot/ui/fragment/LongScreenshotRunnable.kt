package com.bratalia.longscreenshot.ui.fragment

/**
 * Action 0 switches capture mode; every other value re-enables the save and share cards.
 */
class LongScreenshotRunnable(private val fragment: LongScreenshotFragment, private val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.switchCaptureMode()
            1 -> {
                fragment.binding.saveCard.isEnabled = true
                fragment.binding.shareCard.isEnabled = true
            }

            else -> {
                fragment.binding.saveCard.isEnabled = true
                fragment.binding.shareCard.isEnabled = true
            }
        }
    }

}
