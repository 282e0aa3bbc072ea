// Stand-in for the maker's full-screen video ad library (com.zenvivel.toutiaolibrary), an ad service that
// is not rebuilt here: it has no ad to show, and says at once that the video is done.
package com.zenvivel.toutiaolibrary

import android.app.Activity

class TT_FullVideo {

    interface FullVideoListener {
        fun onFullVideoDone()
    }

    fun LoadTTFullVideo(activity: Activity, appId: String, adId: String, orientation: Int, muted: Boolean, count: Int,
                        listener: FullVideoListener) {
        listener.onFullVideoDone()
    }

    fun onDestroy() {
    }
}
