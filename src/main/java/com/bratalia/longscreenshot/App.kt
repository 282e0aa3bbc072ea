package com.bratalia.longscreenshot

import com.bratalia.longscreenshot.base.BaseApp
import com.zenvivel.umlibrary.UMPostUtils

/**
 * The application.
 */
class App : BaseApp() {

    /** Starts what the privacy consent unlocks: the analytics reports. */
    fun initialize() {
        UMPostUtils.started = true
    }
}
