package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import app.image.PermissionUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.adapter.MyPagerAdapter
import com.bratalia.longscreenshot.base.AppBaseMVVMActivity
import com.bratalia.longscreenshot.databinding.ActivityMainBinding
import com.bratalia.longscreenshot.ui.viewmodel.MainViewModel

/**
 * The main screen: the title bar, the pager of the three tabs and the bottom navigation. On start it runs
 * the float service's checks.
 */
class MainActivity : AppBaseMVVMActivity<MainViewModel, ActivityMainBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        binding.setViewModel(viewModel)
        viewModel.adapter.value = MyPagerAdapter(supportFragmentManager)
        viewModel.iconRes.observe(this) { findViewById<ImageView>(R.id.title_image).setImageResource(it) }
        runDelayed(MainActionRunnable(this, 0), 300)
    }

    /** The float service runs: the long-screenshot tab shows the bubble of its mode. */
    fun startFloatFlow(activity: MainActivity) {
        activity.appViewModel.isLoading.value = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Back from the overlay permission screen: with the grant, the service starts.
            112 -> if (PermissionUtils.canDrawOverlays(this)) MainActionRunnable(this, 2).run() else appViewModel.isLoading.value = false
            // Back from the notification settings.
            114 -> {
                appViewModel.notice.value = NotificationManagerCompat.from(this).areNotificationsEnabled()
                startFloatFlow(this)
            }
        }
    }
}
