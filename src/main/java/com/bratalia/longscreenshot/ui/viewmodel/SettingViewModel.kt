package com.bratalia.longscreenshot.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.bratalia.longscreenshot.base.BaseViewModel

/**
 * The settings tab: the four switches and the version shown.
 */
class SettingViewModel : BaseViewModel() {
    val noticeEnabled = MutableLiveData<Boolean>()
    val soundEnabled = MutableLiveData<Boolean>()
    val shockEnabled = MutableLiveData<Boolean>()
    val preEnabled = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()
}
