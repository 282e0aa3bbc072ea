package ui.select

import android.text.TextUtils
import java.io.File

object MimeTypes {
    @JvmStatic
    fun guessMimeType(path: String?): String {
        try {
            if (!TextUtils.isEmpty(path)) {
                val fileName = File(path!!).name
                val last = fileName.lastIndexOf(".")
                // The type is built from the lower-cased extension, for example "a.PNG" gives
                // image/png and "a.jpg" image/jpeg; a file with no dot gives image/jpeg.
                val suffix = if (last == -1) "jpeg" else fileName.substring(last + 1).lowercase()
                return "image/" + if (suffix == "jpg") "jpeg" else suffix
            }
            return "image/jpeg"
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return "image/jpeg"
    }
}
