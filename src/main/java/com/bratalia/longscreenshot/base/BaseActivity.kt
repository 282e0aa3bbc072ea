package com.bratalia.longscreenshot.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel

/**
 * The base of every screen. Names: getLayoutId() gives the layout, initView() is the one init hook,
 * runDelayed(runnable, delayMillis) posts on the one main-thread [handler], appViewModel is the app-wide
 * AppViewModel.
 */
abstract class BaseActivity : AppCompatActivity() {

    val handler = Handler(Looper.getMainLooper())

    val appViewModel: AppViewModel by lazy {
        (application as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout()
        initView()
    }

    protected open fun setLayout() {
        setContentView(getLayoutId())
    }

    fun runDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
