/*
 * Reads images and videos from the external MediaStore files table and turns matching rows into
 * MediaData for the selection screen. queryMedia first copies the shared SelectConfig from
 * SelectConfigHolder. It then builds a SQL selection and its arguments from the config's mediaType
 * and showGif, and queries newest-first by id. Each row is filtered again in code by file
 * existence, mime type, shape, and video duration and size. The list, or an empty list on any
 * exception, goes to a ResultDispatcher; buildSelection and buildSelectionArgs need config, which
 * queryMedia sets before calling them.
 */
package ui.select

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import com.bratalia.longscreenshot.select.MediaData
import java.io.File
import java.util.Locale

class MediaQuery(@JvmField val context: Context) {

    @JvmField
    var config: SelectConfig? = null

    companion object {
        @JvmField
        var instance: MediaQuery? = null

        @JvmField
        val filesUri: Uri = MediaStore.Files.getContentUri("external")

        /**
         * Template for the duration range; buildSelection() fills it with 0, an empty suffix and
         * Long.MAX_VALUE, giving "0 < duration and duration <= " followed by that maximum.
         */
        private const val durationSelection = ("%d <%s " + MediaStore.MediaColumns.DURATION + " and "
                + MediaStore.MediaColumns.DURATION + " <= %d")

        /**
         * Opens the parenthesis that sizeSelectionSql closes, so the media type clauses, including
         * any OR, are grouped before "_size>0" is ANDed on.
         */
        private const val mediaTypeSelectionSql = ("(") + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
        private const val sizeSelectionSql = (")" + " AND " + MediaStore.MediaColumns.SIZE + ">0")

        /**
         * Appended to the image clause when showGif is false; because SQL AND binds tighter than
         * OR, it limits only the image branch in the mixed query.
         */
        private const val gifExclusion = " AND mime_type!='image/gif' AND mime_type!='image/*'"

        /**
         * The order of this array fixes the indexes queryMedia uses to look up each column.
         */
        @JvmField
        val PROJECTION = arrayOf(
                MediaStore.MediaColumns._ID,  // 0
                MediaStore.MediaColumns.DATA,  // 1
                MediaStore.MediaColumns.MIME_TYPE,  // 2
                MediaStore.MediaColumns.WIDTH, // 3
                MediaStore.MediaColumns.HEIGHT, // 4
                MediaStore.MediaColumns.DURATION, // 5
                MediaStore.MediaColumns.SIZE, // 6
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, // 7
                MediaStore.MediaColumns.DISPLAY_NAME, //8
                MediaStore.MediaColumns.BUCKET_ID // 9
        )

        /**
         * Formats the numbers with a fixed locale instead of the device default.
         */
        private fun buildSelection(min: Long, equal: String, max: Long): String {
            return String.format(Locale.CHINA, durationSelection, min, equal, max)
        }

        /**
         * On Android O and later, puts the selection, its arguments and a newest-first sort by _id
         * into the Bundle; on older versions the Bundle stays empty.
         */
        @JvmStatic
        fun buildQueryArgs(selection: String?, selectionArgs: Array<String?>?): Bundle {
            val bundle = Bundle()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "_id DESC")
            }
            return bundle
        }

        /**
         * Appends the row id to filesUri, so id 42 gives the files content URI ending in /42.
         */
        @JvmStatic
        fun buildFileUri(id: Long): String {
            return filesUri.buildUpon().appendPath(id.toString()).build().toString()
        }

        @JvmStatic
        fun mediaTypeArgs(mediaType: Int): Array<String?> {
            return arrayOf(mediaType.toString())
        }
    }

    /**
     * Mode 0 yields "(media_type=? [gif exclusion] OR media_type=? AND 0 < duration ...) AND
     * _size>0". Mode 1 leaves out the duration clause, mode 2 leaves out the gif exclusion, and
     * any other mediaType gives null, meaning no selection.
     */
    fun buildSelection(): String? {
        // The lower duration bound is always 0.
        val min = 0L
        // An empty suffix keeps the lower bound strict (0 < duration); a nonzero min would turn it
        // into <=.
        val equal = if (min == 0L) "" else "="
        val max = Long.MAX_VALUE
        return when (config!!.mediaType) {
            0 -> (mediaTypeSelectionSql
                    + (if (config!!.showGif) "" else gifExclusion)
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND "
                    + buildSelection(min, equal, max)
                    + sizeSelectionSql)
            2 -> (mediaTypeSelectionSql + " AND "
                    + buildSelection(min, equal, max)
                    + sizeSelectionSql)
            1 -> (mediaTypeSelectionSql
                    + (if (config!!.showGif) "" else gifExclusion)
                    + sizeSelectionSql)
            else -> null
        }
    }

    /**
     * Returns one argument per ? in buildSelection(), in the same order: the image type then the
     * video type for mode 0, a single type for modes 1 and 2, and null otherwise.
     */
    fun buildSelectionArgs(): Array<String?>? {
        return when (config!!.mediaType) {
            0 -> arrayOf<String?>(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
            1 -> mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
            2 -> mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            else -> null
        }
    }

    fun queryMedia(callback: ResultDispatcher) {
        config = SelectConfigHolder.instance!!.config
        var cursor: Cursor? = null
        try {
            // Throws inside the try when the holder has no config, which ends in an empty list
            // being dispatched.
            val cfg = config!!
            // Android R and later use the Bundle form of query, and older versions pass the
            // selection, arguments and sort separately; both sort by _id descending.
            cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val queryArgs = buildQueryArgs(buildSelection(), buildSelectionArgs())
                context.contentResolver.query(filesUri, PROJECTION, queryArgs, null)
            } else {
                context.contentResolver.query(filesUri, PROJECTION, buildSelection(), buildSelectionArgs(), MediaStore.Files.FileColumns._ID + " DESC")
            }
            // When the cursor is null, nothing is dispatched and the callback is never called.
            if (cursor != null) {
                val mediaList = ArrayList<MediaData>()
                val count = cursor.count
                // Checking the count first makes sure moveToFirst lands on a row before the
                // do-while reads it.
                if (count > 0) {
                    val idColumn = cursor.getColumnIndexOrThrow(PROJECTION[0])
                    val pathColumn = cursor.getColumnIndexOrThrow(PROJECTION[1])
                    val mimeTypeColumn = cursor.getColumnIndexOrThrow(PROJECTION[2])
                    val widthColumn = cursor.getColumnIndexOrThrow(PROJECTION[3])
                    val heightColumn = cursor.getColumnIndexOrThrow(PROJECTION[4])
                    val durationColumn = cursor.getColumnIndexOrThrow(PROJECTION[5])
                    val fileSizeColumn = cursor.getColumnIndexOrThrow(PROJECTION[6])
                    val bucketDisplayNameColumn = cursor.getColumnIndexOrThrow(PROJECTION[7])
                    val displayNameColumn = cursor.getColumnIndexOrThrow(PROJECTION[8])
                    val bucketIdColumn = cursor.getColumnIndexOrThrow(PROJECTION[9])
                    cursor.moveToFirst()
                    do {
                        val id = cursor.getLong(idColumn)
                        // In this do-while, continue jumps to moveToNext, so rows without a path
                        // or with a missing file are dropped without ending the loop.
                        val path = cursor.getString(pathColumn) ?: continue
                        // From Android O the item uri is a content URI built from the id; before
                        // that it is the plain path.
                        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) buildFileUri(id) else path
                        val dataExists = File(path).exists()
                        if (!dataExists) continue
                        var mimeType = cursor.getString(mimeTypeColumn)
                        // An empty mime type is treated as JPEG, so such rows go through the image
                        // checks.
                        if (TextUtils.isEmpty(mimeType)) {
                            mimeType = "image/jpeg"
                        }
                        val isImage = mimeType != null && mimeType.startsWith("image")
                        if (isImage) {
                            // Image mime types are replaced by a guess from the file extension;
                            // both branches guess from the path, because before O the uri equals
                            // the path.
                            mimeType = if (!TextUtils.isEmpty(uri) && uri.startsWith("content://")) MimeTypes.guessMimeType(path) else MimeTypes.guessMimeType(uri)
                            if (!cfg.showGif && (mimeType == "image/gif" || mimeType == "image/GIF")) {
                                continue
                            }
                            // When filterLongImages is false, images taller than three times their
                            // width are skipped: 1000x3500 is dropped, while 1000x3000 is kept.
                            if (!cfg.filterLongImages) {
                                val width = cursor.getInt(widthColumn)
                                val height = cursor.getInt(heightColumn)
                                if (height > width * 3) {
                                    continue
                                }
                            }
                        }

                        // WebP and BMP files are dropped whatever the other settings are.
                        if (mimeType.startsWith("image/webp") || mimeType.startsWith("image/bmp")) {
                            continue
                        }
                        val width = cursor.getInt(widthColumn)
                        val height = cursor.getInt(heightColumn)
                        val duration = cursor.getLong(durationColumn)
                        val size = cursor.getLong(fileSizeColumn)
                        val bucketName = cursor.getString(bucketDisplayNameColumn)
                        val displayName = cursor.getString(displayNameColumn)
                        val bucketId = cursor.getLong(bucketIdColumn)
                        if (mimeType.startsWith("video")) {
                            // A video is dropped when its duration is 0, when minVideoDuration is
                            // positive and the raw duration is below it, or when its size is not
                            // positive.
                            if (cfg.minVideoDuration > 0 && duration < cfg.minVideoDuration || duration == 0L) continue
                            if (size <= 0L) continue
                        }
                        mediaList.add(
                            MediaData(
                                id,
                                uri,
                                path,
                                displayName,
                                bucketName,
                                duration,
                                mimeType,
                                width,
                                height,
                                size,
                                bucketId
                            )
                        )
                    } while (cursor.moveToNext())
                }
                // Also dispatches when the count is zero, giving an empty list.
                callback.dispatchResult(mediaList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during the query or while reading rows still gives the caller an empty
            // list.
            callback.dispatchResult(ArrayList())
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null && !cursor.isClosed) {
                cursor.close()
            }
        }
    }

}
