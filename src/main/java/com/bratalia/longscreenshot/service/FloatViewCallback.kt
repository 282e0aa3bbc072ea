package com.bratalia.longscreenshot.service

import android.view.View
import android.widget.ImageView
import callback.ViewInitListener
import com.bratalia.longscreenshot.R

// Wires the click listener of the float view's start button.
class FloatViewCallback(val service: FloatButtonService) : ViewInitListener {
    override fun onFloatViewCreated(floatView: View) {
        // Clicks on the start button start the service's current mode.
        val floatBtn = floatView.findViewById<ImageView>(R.id.float_start_btn)
        floatBtn.setOnClickListener(BubbleClickListener(service.currentMode, service))
    }
}
