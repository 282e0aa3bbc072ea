package com.bratalia.longscreenshot.service

import android.view.View
import com.zenvivel.umlibrary.UMPostUtils

// Starts the selected bubble mode (auto or long) after guarding against duplicate taps.
class BubbleClickListener(private val type: Int, private val service: FloatButtonService) : View.OnClickListener {
    override fun onClick(view: View) {
        // isBusy stays true until a cancel path clears it, so repeated taps start no second
        // capture.
        if (!service.isBusy) {
            service.isBusy = true
            // Type 0 logs the auto event; any other type logs the long-shot event.
            if (type == 0) {
                UMPostUtils.onEvent(service.applicationContext, "bubble_auto_click")
            } else {
                UMPostUtils.onEvent(service.applicationContext, "bubble_longshot_click")
            }
            service.startCapture(type)
        }
    }
}
