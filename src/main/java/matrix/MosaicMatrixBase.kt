package matrix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.os.AsyncTask

/**
 * Draws the mosaic layer onto the image off the main thread when the mosaic was modified; [matrix] is the
 * image's matrix on screen when the save began. Subclasses give the layer and take the result.
 */
open class MosaicMatrixBase(val matrix: Matrix, val isModified: Boolean) : AsyncTask<Bitmap, Void, Bitmap>() {

    /** The mosaic layer, in image pixels. */
    open fun mosaicLayer(): Bitmap? = null

    override fun doInBackground(vararg params: Bitmap): Bitmap {
        val layer = mosaicLayer()
        if (!isModified || layer == null) return params[0]
        val result = params[0].copy(Bitmap.Config.ARGB_8888, true)
        Canvas(result).drawBitmap(layer, null, Rect(0, 0, result.width, result.height), null)
        return result
    }
}
