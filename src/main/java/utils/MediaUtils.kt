package utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import java.io.File

/**
 * Deletes pictures: from API 30 through the system's delete request, before that directly.
 */
object MediaUtils {

    private val filesUri: Uri = MediaStore.Files.getContentUri("external")

    private fun mediaUri(context: Context, path: String): Uri? =
        context.contentResolver.query(filesUri, arrayOf(MediaStore.MediaColumns._ID), MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)
            ?.use { if (it.moveToFirst()) ContentUris.withAppendedId(filesUri, it.getLong(0)) else null }

    /** Asks the user to let the files of [paths] be deleted; [launcher] gets the answer. */
    @RequiresApi(Build.VERSION_CODES.R)
    fun requestDeleteMedia(context: Context, paths: Array<out String?>, launcher: ActivityResultLauncher<IntentSenderRequest>) {
        val uris = paths.mapNotNull { path -> path?.let { mediaUri(context, it) } }
        val request = MediaStore.createDeleteRequest(context.contentResolver, uris)
        launcher.launch(IntentSenderRequest.Builder(request.intentSender).build())
    }

    /** Deletes the file and its media-store row; true when the file is gone. */
    fun deleteFile(context: Context, path: String): Boolean {
        val file = File(path)
        file.delete()
        context.contentResolver.delete(filesUri, MediaStore.MediaColumns.DATA + "=?", arrayOf(path))
        return !file.exists()
    }
}
