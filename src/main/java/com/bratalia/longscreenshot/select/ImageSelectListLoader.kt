package com.bratalia.longscreenshot.select

import ui.select.MediaQuery
import ui.select.ResultDispatcher
import ui.select.SelectConfigHolder

/**
 * Gives the picker its adapter and queries the media store off the main thread.
 */
class ImageSelectListLoader(private val activity: ImageSelectActivity) : Runnable {
    override fun run() {
        val adapter = ImageSelectListAdapter(SelectConfigHolder.instance!!.config!!.maxCount, ImageSelectCallback(activity))
        activity.adapter = adapter
        activity.recyclerView?.adapter = adapter
        Thread { MediaQuery(activity.applicationContext).queryMedia(ResultDispatcher(activity)) }.start()
    }
}
