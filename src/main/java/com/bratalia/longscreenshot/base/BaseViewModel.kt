package com.bratalia.longscreenshot.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The view model every screen's view model extends; loadingChange.showDialog says whether a loading
 * indicator is to show.
 */
open class BaseViewModel : ViewModel() {

    val loadingChange = UiLoadingChange()

    inner class UiLoadingChange {
        val showDialog = MutableLiveData<Boolean>()
    }
}
