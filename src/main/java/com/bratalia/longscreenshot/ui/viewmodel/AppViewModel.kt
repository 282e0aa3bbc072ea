/*
 * Holds the main screens' state as LiveData and scans the device's media store for pictures to
 * stitch. getImg runs one query on an IO coroutine, keeps only rows that are existing image files
 * other than GIF, WebP and BMP, and posts the list to images together with whether it is empty.
 * loadingChange.showDialog is set before the scan and cleared after it. A new getImg call cancels
 * a scan that is still running, so only the latest result is posted. recycleBitmaps and clearCache
 * release the capture bitmaps held in bitmaps and resultBitmap.
 */
package com.bratalia.longscreenshot.ui.viewmodel

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.bean.ImageMedia
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import ui.select.MediaQuery
import ui.select.MediaQuery.Companion.PROJECTION as MEDIA_PROJECTION
import ui.select.MimeTypes
import java.io.File
import java.util.Locale

/** The arguments of the two media_type=? of the image scan: images, then videos. */
private val SELECTION_ARGS = MediaQuery.mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) +
    MediaQuery.mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)

class AppViewModel : BaseViewModel() {

    val isLoading: MutableLiveData<Boolean> = MutableLiveData()

    /** 图像列表 */
    val images: MutableLiveData<MutableList<ImageMedia>> = MutableLiveData()


    // Capture bitmaps. recycleBitmaps empties this list in place, so observers are not notified of
    // that change.
    val bitmaps: MutableLiveData<ArrayList<Bitmap>> = MutableLiveData()

    val resultBitmap: MutableLiveData<Bitmap> = MutableLiveData()

    val isSaving: MutableLiveData<Boolean> = MutableLiveData()

    /** 是否有图片 */
    val hasImages = MutableLiveData(true)

    val isScanning = MutableLiveData<Boolean>()

    val overlayEnabled = MutableLiveData<Boolean>()

    val notice = MutableLiveData<Boolean>()

    var launchIntent: Intent? = null

    // The running scan, kept so that getImg can cancel it before starting another.
    private var imageJob: Job? = null

    var pendingCount = 0



    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 清空bitmaps
     */
    fun recycleBitmaps() {
        // A null or empty list is left untouched.
        if (!bitmaps.value.isNullOrEmpty()) {
            for (bitmap in bitmaps.value!!) {
                // A recycled bitmap can no longer be drawn, so the list is cleared right after to
                // drop the references.
                bitmap.recycle()
            }
            bitmaps.value!!.clear()
        }
    }


    /** Drops the screenshots and the result bitmap kept for the last capture. */
    fun clearCache(context: Context) {
        recycleBitmaps()
        // This sets value directly, so it must be called on the main thread.
        resultBitmap.value = null
    }

    /** 刷新图像列表 **/
    fun getImg(context: Context) {
        // This is set on the calling thread, then cleared with postValue at the end of a scan that
        // is not cancelled.
        loadingChange.showDialog.value = true
        // Cancels an unfinished earlier scan so that it cannot post over this one.
        if (imageJob?.isActive == true) imageJob?.cancel(null)
        imageJob = viewModelScope.launch(Dispatchers.IO) {
            // Only the application context is used inside the background work, not the caller's
            // context.
            val appContext = context.applicationContext
            val list = ArrayList<ImageMedia>()
            val minDuration = 0L
            val selection =
                StringBuilder("(media_type=? AND mime_type!='image/gif' AND mime_type!='image/*' OR media_type=? AND ")
                    .append(
                        String.format(
                            Locale.CHINA,
                            "%d <%s duration and duration <= %d",
                            minDuration,
                            if (minDuration == 0L) "" else "=",
                            Long.MAX_VALUE
                        )
                    )
                    .append(") AND _size>0")
                    .toString()
            // From Android 11 the selection, its arguments and the newest-first order go in a
            // query Bundle. Older versions pass the same values to the five-argument query.
            val cursor: Cursor? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val bundle = Bundle()
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, SELECTION_ARGS)
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "_id DESC")
                appContext.contentResolver.query(
                    MediaStore.Files.getContentUri("external"),
                    MEDIA_PROJECTION,
                    bundle,
                    null
                )
            } else {
                appContext.contentResolver.query(
                    MediaStore.Files.getContentUri("external"),
                    MEDIA_PROJECTION,
                    selection,
                    SELECTION_ARGS,
                    "_id DESC"
                )
            }
            try {
                // A null or empty cursor leaves list empty, which later posts hasImages false.
                if (cursor != null && cursor.count > 0) {
                    // Column indexes are looked up once. A missing column throws, and the catch
                    // below reports it with list still empty.
                    val idColumn = cursor.getColumnIndexOrThrow("_id")
                    val dataColumn = cursor.getColumnIndexOrThrow("_data")
                    val mimeTypeColumn = cursor.getColumnIndexOrThrow("mime_type")
                    val widthColumn = cursor.getColumnIndexOrThrow("width")
                    val heightColumn = cursor.getColumnIndexOrThrow("height")
                    val sizeColumn = cursor.getColumnIndexOrThrow("_size")
                    val displayNameColumn = cursor.getColumnIndexOrThrow("_display_name")
                    val bucketIdColumn = cursor.getColumnIndexOrThrow("bucket_id")
                    cursor.moveToFirst()
                    do {
                        val id = cursor.getLong(idColumn)
                        // A row without a file path is skipped. continue in a do-while still runs
                        // moveToNext, so the loop goes on.
                        val path: String = cursor.getString(dataColumn) ?: continue
                        val uri: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaStore.Files.getContentUri("external").buildUpon()
                                .appendPath(id.toString()).build().toString()
                        } else {
                            path
                        }
                        // Rows whose file no longer exists on disk are dropped.
                        if (File(path).exists()) {
                            var mimeType: String = cursor.getString(mimeTypeColumn) ?: ""
                            if (TextUtils.isEmpty(mimeType)) {
                                // A missing MIME type is treated as JPEG, so the row is kept as an
                                // image.
                                mimeType = "image/jpeg"
                            }
                            // Both branches guess from the file path: a content URI is never used
                            // for guessing, and before Android 10 uri equals path.
                            if (mimeType.contains("image/*")) {
                                // 通配的类型需要根据文件重新识别
                                mimeType = if (!TextUtils.isEmpty(uri) && uri.startsWith("content://")) {
                                    MimeTypes.guessMimeType(path)
                                } else {
                                    MimeTypes.guessMimeType(uri)
                                }
                                // A guess that turns out to be GIF drops the row, just as the
                                // query drops rows typed GIF.
                                if (mimeType == "image/gif" || mimeType == "image/GIF") {
                                    continue
                                }
                            }
                            // WebP and BMP pictures are left out.
                            if (!mimeType.startsWith("image/webp") && !mimeType.startsWith("image/bmp")) {
                                val width = cursor.getInt(widthColumn)
                                val height = cursor.getInt(heightColumn)
                                val size = cursor.getLong(sizeColumn)
                                val displayName = cursor.getString(displayNameColumn)
                                val bucketId = cursor.getLong(bucketIdColumn)
                                // Rows still typed as video are dropped here, so only images reach
                                // the list.
                                if (!mimeType.startsWith("video")) {
                                    // The last argument is true when the picture is more than
                                    // three times as tall as it is wide. For example, 1080×3500
                                    // gives 3500 > 3240, which is true, while 1080×3000 gives
                                    // false.
                                    list.add(
                                        ImageMedia(
                                            id,
                                            uri,
                                            path,
                                            displayName,
                                            mimeType,
                                            width,
                                            height,
                                            size,
                                            bucketId,
                                            height > width * 3
                                        )
                                    )
                                }
                            }
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // An exception while reading ends the loop, but the rows added before it are still
                // posted below.
                e.printStackTrace()
            } finally {
                // The cursor is closed on every path out of the try.
                if (cursor != null && !cursor.isClosed) {
                    cursor.close()
                }
            }
            // If a newer getImg cancelled this job, this throws and nothing below is posted, so an
            // older scan never replaces a newer list.
            ensureActive()
            // postValue is used because this code runs on an IO thread.
            images.postValue(list)
            if (list.size > 0) {
                hasImages.postValue(true)
            } else {
                hasImages.postValue(false)
            }
            loadingChange.showDialog.postValue(false)
        }
    }

}
