package ui.select

import android.view.View
import com.bratalia.longscreenshot.select.ImageSelectActivity
import com.bratalia.longscreenshot.select.MediaData

/**
 * Shows the queried media in the picker, or its empty text when there are none.
 */
class ResultTask(private val activity: ImageSelectActivity, private val mediaList: ArrayList<MediaData>) : Runnable {
    override fun run() {
        activity.adapter?.submitList(mediaList)
        activity.emptyText.visibility = if (mediaList.isEmpty()) View.VISIBLE else View.GONE
    }
}
