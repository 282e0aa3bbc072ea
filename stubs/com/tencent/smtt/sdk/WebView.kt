// Stand-in for the Tencent X5 browser engine (com.tencent.smtt.sdk), which cannot be had here: the web view,
// handed on to Android's own WebView.
package com.tencent.smtt.sdk

import android.content.Context
import android.util.AttributeSet

open class WebView(context: Context, attrs: AttributeSet?) : android.webkit.WebView(context, attrs)
