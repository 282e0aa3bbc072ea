// Stand-in for the maker's X5 web view (com.zenvivel.webview.x5), which cannot be had here: a web view with
// JavaScript and DOM storage on, as pages of the app wall need.
package com.zenvivel.webview.x5

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

@SuppressLint("SetJavaScriptEnabled")
class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
