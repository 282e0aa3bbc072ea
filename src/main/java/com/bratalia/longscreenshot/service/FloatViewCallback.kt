package com.bratalia.longscreenshot.service

import android.view.View
import android.widget.ImageView
import callback.ViewInitListener
import com.bratalia.longscreenshot.R
import utils.ClickListener

// Task: Wires the click listener of the float view's start button.
class FloatViewCallback(private val service: FloatButtonService) : ViewInitListener {
    override fun onFloatViewCreated(floatView: View) {
        // Clicks on the start button are handed to ClickListener with code 1 and this service.
        val floatBtn = floatView.findViewById<ImageView>(R.id.float_start_btn)
        floatBtn.setOnClickListener(ClickListener(1, service))
    }
}
