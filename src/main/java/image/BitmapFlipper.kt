/*
 * Mirrors a bitmap into a new bitmap of the same size by drawing it through a scale of -1 on one
 * axis.
 */
package image

import android.graphics.Bitmap
import android.graphics.Matrix

object BitmapFlipper {
    /** Mirrors [bitmap] left-right when [horizontal], else top-bottom. */
    fun flip(bitmap: Bitmap, horizontal: Boolean): Bitmap {
        val matrix = Matrix()
        if (horizontal) matrix.setScale(-1f, 1f) else matrix.setScale(1f, -1f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
