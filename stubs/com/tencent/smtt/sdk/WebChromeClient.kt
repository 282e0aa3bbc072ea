// Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk), which cannot be had here: its chrome
// client, told the load progress by Android's WebView.
package com.tencent.smtt.sdk

open class WebChromeClient : android.webkit.WebChromeClient() {

    open fun onProgressChanged(webView: WebView, newProgress: Int) {
    }

    override fun onProgressChanged(view: android.webkit.WebView, newProgress: Int) = onProgressChanged(view as WebView, newProgress)
}
