// Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk), which cannot be had here: its page
// client, told by Android's WebView.
package com.tencent.smtt.sdk

open class WebViewClient : android.webkit.WebViewClient() {

    open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false

    open fun onPageFinished(view: WebView, url: String) {
    }

    @Deprecated("Android's form; it hands on to the X5 form")
    override fun shouldOverrideUrlLoading(view: android.webkit.WebView?, url: String?): Boolean =
        shouldOverrideUrlLoading(view as WebView?, url)

    override fun onPageFinished(view: android.webkit.WebView, url: String) = onPageFinished(view as WebView, url)
}
