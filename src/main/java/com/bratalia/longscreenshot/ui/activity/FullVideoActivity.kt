/*
 * Hosts a full-screen video load: onCreate builds the loader with this activity and a
 * FullVideoCallback, onDestroy releases it, and resume/pause are reported to UMPostUtils.
 */
package com.bratalia.longscreenshot.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zenvivel.toutiaolibrary.TT_FullVideo
import com.zenvivel.umlibrary.UMPostUtils

class FullVideoActivity : AppCompatActivity() {

    var ttFullVideo: TT_FullVideo? = null

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips release if onCreate never assigned the loader.
        ttFullVideo?.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Zero for both animation resources suppresses the exit transition; it is called right
        // after super.finish().
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ttFullVideo = TT_FullVideo()
        ttFullVideo!!.LoadTTFullVideo(this, "YOUR_TT_APP_ID", "YOUR_TT_FULL_VIDEO_AD_ID", 1, false, 1, FullVideoCallback(this))
    }

}
