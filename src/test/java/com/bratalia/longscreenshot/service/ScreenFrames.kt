package com.bratalia.longscreenshot.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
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
import java.time.Duration

/**
 * The host side of the screen: the system's screen capture, which Robolectric cannot run. A granted
 * projection hands the capture's surface to [ScreenFrames], which draws the frames the tests show.
 */
object ScreenFrames {
    var surface: Surface? = null

    /** A 320 x 470 screen of green with a white band at rows 10n to 10n + 9. */
    fun screen(n: Int): Bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.GREEN)
        for (y in 10 * n until 10 * n + 10) for (x in 0 until 320) setPixel(x, y, Color.WHITE)
    }

    /** Lets the main looper's clock run while capture work on other threads finishes, until [done]. */
    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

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
