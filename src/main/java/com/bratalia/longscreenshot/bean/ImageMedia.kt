package com.bratalia.longscreenshot.bean

import androidx.databinding.Observable
import java.io.File

/**
 * One image of the media store, as the gallery shows it; the item bindings observe it.
 */
class ImageMedia(
    val id: Long,
    val uri: String,
    val path: String,
    val displayName: String?,
    val mimeType: String,
    val width: Int,
    val height: Int,
    val size: Long,
    val bucketId: Long,
    val isLongImage: Boolean
) : Observable {

    /** The file on disk. */
    val realPath: String? get() = path

    val fileName: String get() = File(path).name

    private val callbacks = ArrayList<Observable.OnPropertyChangedCallback>()

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.add(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbacks.remove(callback)
    }
}
