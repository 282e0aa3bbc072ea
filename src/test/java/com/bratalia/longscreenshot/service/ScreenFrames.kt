package com.bratalia.longscreenshot.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.view.Surface
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.Shadows.shadowOf

/**
 * The host side of the screen: the system's screen capture, which Robolectric cannot run. A granted
 * projection hands the capture's surface to [ScreenFrames], which draws the frames the tests show.
 */
object ScreenFrames {
    var surface: Surface? = null

    /** Shows [screen] on the captured display, as the system would after a redraw. */
    fun show(screen: Bitmap) {
        val canvas = surface!!.lockHardwareCanvas()
        canvas.drawBitmap(screen, 0f, 0f, null)
        surface!!.unlockCanvasAndPost(canvas)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@Implements(MediaProjectionManager::class)
class ShadowProjectionManager {
    @Implementation
    fun getMediaProjection(resultCode: Int, resultData: Intent): MediaProjection? =
        if (resultCode == Activity.RESULT_OK) Shadow.newInstanceOf(MediaProjection::class.java) else null
}

@Implements(MediaProjection::class)
class ShadowProjection {
    @Implementation
    fun registerCallback(callback: MediaProjection.Callback, handler: Handler?) {
    }

    @Implementation
    fun createVirtualDisplay(
        name: String, width: Int, height: Int, dpi: Int, flags: Int, surface: Surface?,
        callback: VirtualDisplay.Callback?, handler: Handler?
    ): VirtualDisplay? {
        ScreenFrames.surface = surface
        return null
    }

    @Implementation
    fun stop() {
        ScreenFrames.surface = null
    }
}
