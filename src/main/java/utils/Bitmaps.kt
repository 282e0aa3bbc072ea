package utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore

/** The picture at this path, or null when it does not decode or is too large to hold. */
fun String.getPathBitmap(context: Context): Bitmap? = try {
    BitmapFactory.decodeFile(this)
} catch (e: OutOfMemoryError) {
    null
}

/** Adds [bitmap] to the media store as a JPEG and shares it through the system chooser. */
fun shareImage(activity: Activity, bitmap: Bitmap) {
    val values = ContentValues().apply {
        put(MediaStore.MediaColumns.DISPLAY_NAME, FileUtils.newScreenshotFileName())
        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
    }
    val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
    activity.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
    val send = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(Intent.createChooser(send, "分享到"))
}
