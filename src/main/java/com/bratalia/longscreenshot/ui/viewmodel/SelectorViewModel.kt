package com.bratalia.longscreenshot.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.bratalia.longscreenshot.base.BaseViewModel

class SelectorViewModel : BaseViewModel() {

    init {
        val result1: MutableLiveData<Any> = MutableLiveData()
    }
}
