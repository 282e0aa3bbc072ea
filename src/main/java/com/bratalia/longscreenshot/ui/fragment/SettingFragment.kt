/*
 * Settings page that fills SettingViewModel from the tools_config shared preferences. It loads the
 * app version name and the notice, sound, shock and pre switches, each defaulting to true when
 * never saved. Whenever system notifications are disabled for the app, the notice switch is shown
 * as off and false is written back. The notice switch is also re-read from preferences each time
 * the shared appViewModel.notice value changes.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.content.Context
import android.text.Html
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.AppBaseMVVMFragment
import com.bratalia.longscreenshot.databinding.FragmentSettingBinding
import com.bratalia.longscreenshot.ui.viewmodel.SettingViewModel

class SettingFragment : AppBaseMVVMFragment<SettingViewModel, FragmentSettingBinding>() {
    override fun initViews(view: View) {
        mDatabind.viewModel = mViewModel

        mDatabind.setClickStub(EmptyClickStub())

        mDatabind.includeAppText.text = Html.fromHtml(
            "备案号：<u>京ICP备12345678号-1A<u/>"
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_setting

    override fun initData() {
        // If the package lookup throws any exception, the title is set to an empty string instead
        // of failing the page.
        val version = try {
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
        mViewModel.title.value = version

        val enabled = NotificationManagerCompat.from(requireContext().applicationContext).areNotificationsEnabled()

        // With system notifications on, the stored switch is shown as it is, which is true if it
        // was never saved.
        if (enabled) {
            mViewModel.noticeEnabled.value =
                requireContext().applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).getBoolean(
                    "notice_switch",
                    true
                )
        } else {
            // 系统通知未开启时，同时关闭应用内的通知开关
            requireContext().applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit()
                .putBoolean(
                    "notice_switch",
                    false
                ).apply()
            // The view model is set directly here instead of being read back from preferences,
            // because apply() writes asynchronously.
            mViewModel.noticeEnabled.value = false
        }

        mViewModel.soundEnabled.value =
            requireContext().applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).getBoolean(
                "sound_switch",
                true
            )
        mViewModel.shockEnabled.value =
            requireContext().applicationContext.getSharedPreferences("tools_config", Context.MODE_PRIVATE).getBoolean(
                "shock_switch",
                true
            )
        mViewModel.preEnabled.value = requireContext().applicationContext.getSharedPreferences(
            "tools_config", Context.MODE_PRIVATE
        ).getBoolean("pre_switch", true)
    }

    override fun observeData() {
        // 刷新通知开关状态
        appViewModel.notice.observe(this) {
            // Only the notice switch is re-read here; sound, shock and pre keep the values loaded
            // in initData. The observed value itself is ignored and the preference is the source.
            mViewModel.noticeEnabled.value =
                requireContext().getSharedPreferences("tools_config", Context.MODE_PRIVATE).getBoolean(
                    "notice_switch",
                    true
                )
        }
    }


    /**
     * Gives the layout's clickStub access to this fragment through the fragment property; it has
     * no other behaviour.
     */
    inner class EmptyClickStub {
        val fragment get() = this@SettingFragment
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onFragmentPause(requireContext(), "SettingFragment")
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onFragmentResume(requireContext(), "SettingFragment")
    }
}
