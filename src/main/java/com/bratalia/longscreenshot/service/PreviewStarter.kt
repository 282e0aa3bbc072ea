package com.bratalia.longscreenshot.service

import android.content.Intent
import com.bratalia.longscreenshot.ui.activity.PreActivity

/** Opens the preview of the screenshot saved at [path]. */
class PreviewStarter(private val service: FloatButtonService, private val path: String) : Runnable {
    override fun run() {
        service.startActivity(
            Intent(service, PreActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("preview_path", path)
        )
    }
}
