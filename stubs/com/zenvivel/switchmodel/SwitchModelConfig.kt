// Stand-in for the maker's remote ad-switch configuration (com.zenvivel.switchmodel), an ad service that is
// not rebuilt here: it holds the hot-restart mode and time, off (time 0) until something sets them.
package com.zenvivel.switchmodel

import android.content.Context

class SwitchModelConfig private constructor() {

    /** 1 shows the splash, 2 the full-screen video. */
    var hotMode = 1

    /** Seconds in the background before a hot restart; 0 or less is off. */
    var hotTime = 0

    fun getHotMode(context: Context): Int = hotMode

    fun getHotTime(context: Context): Int = hotTime

    companion object {
        private val instance = SwitchModelConfig()

        fun getInstance() = instance
    }
}
