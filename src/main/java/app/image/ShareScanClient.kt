/*
 * Scans a saved file into the media store, then opens a share chooser with the content uri the
 * scan returns attached to the given share intent, and disconnects afterwards.
 */
package app.image

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import com.bratalia.longscreenshot.base.BaseActivity

class ShareScanClient(
    val filePath: String,
    val shareIntent: Intent,
    activity: BaseActivity
) : MediaScannerConnection.MediaScannerConnectionClient {
    private val context: Context = activity
    lateinit var scanner: MediaScannerConnection

    override fun onMediaScannerConnected() {
        // The scan starts only once the connection is up; scanner must already be set by then.
        scanner.scanFile(filePath, null)
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        // The uri can be null when the scan fails, and it is then put into the intent as null.
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        val intent = Intent.createChooser(shareIntent, "分享到")
        context.startActivity(intent)
        scanner.disconnect()
    }
}
