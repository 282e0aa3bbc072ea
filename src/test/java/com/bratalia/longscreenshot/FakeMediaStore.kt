package com.bratalia.longscreenshot

import android.app.PendingIntent
import android.content.ContentProvider
import android.content.Intent
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The media store of the tests: a "media" provider whose files table answers the app's SQL.
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT, width INTEGER, " +
                "height INTEGER, duration INTEGER, _size INTEGER, bucket_display_name TEXT, _display_name TEXT, " +
                "bucket_id INTEGER, media_type INTEGER)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        db.query("files", projection, selection, args, null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri? = Uri.withAppendedPath(uri, db.insert("files", null, values).toString())

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int = db.delete("files", selection, args)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? = null

    /** The scan of a file adds its row; a delete request gives a pending intent that asks the user. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle = Bundle().apply {
        when (method) {
            "scan_file" -> putParcelable(Intent.EXTRA_STREAM, insert(Uri.parse("content://media/external/file"),
                ContentValues().apply { put("_data", arg); put("media_type", 1) }))
            else -> putParcelable("result", PendingIntent.getActivity(context, 0, Intent("delete_request"), PendingIntent.FLAG_IMMUTABLE))
        }
    }

    /** Files the app writes through the store, one a row. */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, "media_" + uri.lastPathSegment),
            ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE)

    companion object {
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")

        /** Adds a row for [file] (media type 1 image, 3 video); the file itself is written when [write]. */
        fun FakeMediaStore.add(file: File, mime: String, width: Int = 100, height: Int = 200, mediaType: Int = 1,
                               duration: Long = 0, write: Boolean = true) {
            if (write) file.apply { parentFile?.mkdirs() }.writeBytes(ByteArray(16))
            insert(Uri.parse("content://media/external/file"), ContentValues().apply {
                put("_data", file.absolutePath); put("mime_type", mime); put("width", width); put("height", height)
                put("duration", duration); put("_size", 16); put("bucket_display_name", "Pictures")
                put("_display_name", file.name); put("bucket_id", 1); put("media_type", mediaType)
            })
        }

        /** Runs the main looper until [done] holds, while background work posts to it. */
        fun waitFor(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
