/*
 * Shows the app wall: it asks the wall server named in AppWallConfig for a page address, sending
 * the app's package name, version code and the device manufacturer, then loads the returned URL
 * into an X5 web view. onViewCreated binds and styles the toolbar from AppWallConfig and starts
 * the first request only when the network is available; the refresh text retries and becomes
 * visible whenever a response is empty, unparseable or not successful. Back presses walk the web
 * history before finishing the activity, and market: or weixin: links are handed to other apps and
 * logged as click events.
 */
package com.bratalia.appwall

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.zenvivel.umlibrary.UMPostUtils
import com.zenvivel.webview.x5.X5WebView
import com.google.gson.Gson
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.GetRequest
import com.bratalia.appwall.bean.AppWallBean
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import lib.base.android.net.NetWorkUtils
import lib.core.common.versionCode
import lib.wall.config.AppWallConfig
import okhttp3.OkHttpClient
import java.io.UnsupportedEncodingException
import java.util.HashMap
import java.util.concurrent.TimeUnit

class AppWallFragment : Fragment() {

    /**
     * These views are bound in onViewCreated; the lifecycle overrides below use webView, so they
     * throw if they run before the view was created.
     */
    private lateinit var webView: X5WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var backButton: ImageView
    private lateinit var settingButton: ImageView
    private lateinit var toolbarLayout: RelativeLayout
    private lateinit var titleView: TextView
    private lateinit var refreshView: TextView
    /**
     * Read once at construction; the query is appended to it unchanged, so the configured URL must
     * already end where parameters can follow.
     */
    private val wallUrl = AppWallConfig.getInstance().wallUrl
    private val gson = Gson()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_wall, container, false)
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取加载对应页面需要的参数
        val activity = requireActivity()
        val packageName = activity.packageName
        // Sent as text in the edition parameter of every request, including refresh retries.
        val versionCode = activity.versionCode().toString()

        // 绑定组件
        webView = view.findViewById(R.id.app_wall_x5)
        progressBar = view.findViewById(R.id.webview_progressbar)
        backButton = view.findViewById(R.id.app_wall_back)
        settingButton = view.findViewById(R.id.app_wall_setting)
        toolbarLayout = view.findViewById(R.id.app_wall_toolbar)
        // Color.parseColor throws IllegalArgumentException on an invalid color string, which would
        // abort the rest of this setup.
        toolbarLayout.setBackgroundColor(Color.parseColor(AppWallConfig.getInstance().toolbarBackground))
        refreshView = view.findViewById(R.id.app_wall_refresh)
        // A retry reuses the values captured here and does not recheck the network first.
        refreshView.setOnClickListener { fetchWallData(Build.MANUFACTURER, versionCode, packageName) }
        titleView = view.findViewById(R.id.app_wall_title)
        titleView.setTextColor(Color.parseColor(AppWallConfig.getInstance().titleTextColor))
        titleView.text = AppWallConfig.getInstance().title
        backButton.visibility = View.VISIBLE
        backButton.setImageResource(AppWallConfig.getInstance().backResId)
        backButton.setOnClickListener { navigateBack() }
        // INVISIBLE hides the button but keeps its space in the toolbar layout.
        settingButton.visibility = View.INVISIBLE

        // 检测网络状态
        if (NetWorkUtils.isNetworkAvailable(activity)) {
            fetchWallData(Build.MANUFACTURER, versionCode, packageName)
        } else {
            Toast.makeText(activity, "网络连接错误", Toast.LENGTH_SHORT).show()
        }

        // 监听系统back键
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                navigateBack()
            }
        })
    }

    private fun navigateBack() {
        // Web history is exhausted first; only when the page cannot go back is the hosting
        // activity finished.
        if (webView.canGoBack()) {
            webView.goBack() // 返回上一页面
        } else {
            requireActivity().finish() // 关闭当前activity
        }
    }

    private fun fetchWallData(manufacturer: String, versionCode: String, packageName: String) {
        try {
            // A fresh client is built for each request, with 20-second read, connect and write
            // timeouts.
            val builder = OkHttpClient.Builder()
            builder.readTimeout(20, TimeUnit.SECONDS)
            builder.connectTimeout(20, TimeUnit.SECONDS)
            builder.writeTimeout(20, TimeUnit.SECONDS)
            // Values are joined without URL encoding: package a.b, version 12 and manufacturer M
            // give bname=a.b&edition=12&cname=M, appended right after wallUrl.
            val query = "bname=$packageName&edition=$versionCode&cname=$manufacturer"
            Log.e("AppWall", "cname:$manufacturer version:$versionCode packageName:$packageName")
            val url = wallUrl + query
            // NO_CACHE with retryCount(0) makes each call one direct network attempt; its
            // callbacks may run after the fragment has left its activity.
            GetRequest<String>(url).cacheMode(CacheMode.NO_CACHE)
                .retryCount(0).client(builder.build())
                .execute(object : StringCallback() {
                    /**
                     * 请求失败
                     * @param response
                     */
                    override fun onError(response: Response<String>?) {
                        super.onError(response)
                        // A late response after detaching would make requireActivity throw, so it
                        // is ignored.
                        if (!isAdded) {
                            return
                        }
                        // A transport error only shows a toast and, unlike the failure paths in
                        // onSuccess, leaves refreshView's visibility as it was.
                        Toast.makeText(requireActivity(), "服务繁忙 请稍后再试", Toast.LENGTH_SHORT).show()
                    }

                    /**
                     * 请求成功
                     * @param response
                     */
                    override fun onSuccess(response: Response<String>?) {
                        try {
                            // 检测绑定的fragment
                            if (!isAdded) {
                                return
                            }
                            val body = response?.body()
                            if (body != null) {
                                // Gson throws on malformed JSON, which lands in the catch below
                                // and offers refresh.
                                val bean = gson.fromJson(body, AppWallBean::class.java)
                                // Status 1 is the only success value; any other status shows the
                                // server's msg and reveals refresh.
                                if (bean.status == 1) {
                                    refreshView.visibility = View.GONE
                                    showWebPage(bean)
                                } else {
                                    refreshView.visibility = View.VISIBLE
                                    Toast.makeText(requireActivity(), bean.msg, Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                refreshView.visibility = View.VISIBLE
                                Toast.makeText(requireActivity(), "服务繁忙 请稍后再试", Toast.LENGTH_SHORT).show()
                            }
                        } catch (e: Exception) {
                            // Reached on parse errors or anything thrown while showing the page;
                            // it sets the same retry state as an empty body.
                            refreshView.visibility = View.VISIBLE
                            Toast.makeText(requireActivity(), "服务繁忙 请稍后再试", Toast.LENGTH_SHORT).show()
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    private fun showWebPage(bean: AppWallBean) {
        // Clients are attached on each successful fetch just before loading, so progress and link
        // handling cover this page load.
        webView.webViewClient = AppWallWebViewClient()
        webView.webChromeClient = AppWallChromeClient()
        webView.loadUrl(bean.data.url)
    }

    internal inner class AppWallWebViewClient : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

        /**
         * 加载页面链接
         * @param view
         * @param url
         * @return
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            try {
                // 处理不同协议的case
                if (url != null && (url.startsWith("market:") || url.startsWith("weixin:"))) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // NEW_TASK starts the receiving app in its own task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    val eventValueMap: MutableMap<String, String> = HashMap()
                    eventValueMap["url"] = url
                    // Logged only after startActivity returns, since a failed start jumps straight
                    // to the catch.
                    UMPostUtils.onEventMap(requireActivity().applicationContext, "in_app_wall_click", eventValueMap)
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // No app takes the link; the page stays rather than loading it itself.
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    /**
     * 加载网页状态
     */
    internal inner class AppWallChromeClient : WebChromeClient() {

        /**
         * 获取当前进度
         * @param webView
         * @param newProgress
         */
        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            super.onProgressChanged(webView,newProgress)
            // At 100 the bar is hidden; any lower value shows it again with that progress, so a
            // new page load brings it back.
            if (newProgress == 100) {
                progressBar.visibility = View.GONE
            } else {
                progressBar.visibility = View.VISIBLE
                progressBar.progress = newProgress
            }
        }


    }
}
