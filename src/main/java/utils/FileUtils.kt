package utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Where the app saves its pictures, and how they are named and made known to the media store.
 */
object FileUtils {

    /** The save directory, ending with a slash. */
    val SAVE_DIR: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/LongScreenshot/"

    /** A new name for a screenshot: Screenshot_yyyyMMdd_HHmmss_SSS.jpg. */
    fun newScreenshotFileName(): String =
        "Screenshot_" + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date()) + ".jpg"

    fun ensureDirectory(path: String) {
        File(path).mkdirs()
    }

    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
