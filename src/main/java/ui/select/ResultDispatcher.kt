/*
 * Passes the media list to a ResultTask posted through the activity's runDelayed with zero delay.
 */
package ui.select

import com.bratalia.longscreenshot.select.ImageSelectActivity
import com.bratalia.longscreenshot.select.MediaData

class ResultDispatcher(@JvmField val activity: ImageSelectActivity) {
    fun dispatchResult(mediaList: ArrayList<MediaData>) {
        activity.runDelayed(ResultTask(activity, mediaList), 0)
    }
}
