/*
 * Receives the selected media list, or a notice that selection was cancelled.
 */
package ui.select

import com.bratalia.longscreenshot.select.MediaData

interface SelectCallback {
    fun onResult(mediaList: ArrayList<MediaData>)
    fun onCancel()
}
