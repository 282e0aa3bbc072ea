package app.image

import android.content.Intent
import android.media.MediaScannerConnection
import com.bratalia.longscreenshot.base.BaseActivity

/**
 * Shares a picture file through the system chooser, once the media scanner has given it a content uri.
 */
object ShareUtils {
    fun share(activity: BaseActivity, path: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val client = ShareScanClient(path, shareIntent, activity)
        client.scanner = MediaScannerConnection(activity, client)
        client.scanner.connect()
    }
}
