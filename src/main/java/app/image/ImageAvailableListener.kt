/*
 * Frame callback for the ScreenCapturer reader: in save mode it posts an ImageCaptureRunnable to
 * the main handler 250 ms later, and any exception reports onError.
 */
package app.image

import android.media.ImageReader

internal class ImageAvailableListener(val owner: ScreenCapturer) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) {
        try {
            if (!owner.returnBitmap) {
                owner.handler.postDelayed(owner.ImageCaptureRunnable(reader), 250)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            owner.listener?.onError()
        }
        return
    }
}
