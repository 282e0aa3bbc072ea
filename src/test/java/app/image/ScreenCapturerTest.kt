/*
 * Robolectric tests of the screen capturer's start, capture and failure reports, and of the
 * accessibility and overlay permission checks. Capture runs against the shadowed projection
 * classes, and frames are fed through ScreenFrames. Each listener callback appends one word to
 * events, so the assertions compare the exact order of the calls. The @Before method starts the
 * capturer with an OK result, so every capture test begins from a started capturer.
 */
package app.image

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.Settings
import com.bratalia.longscreenshot.service.AutoScreenshotService
import com.bratalia.longscreenshot.service.ScreenFrames
import com.bratalia.longscreenshot.service.ShadowProjection
import com.bratalia.longscreenshot.service.ShadowProjectionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings
import utils.FileUtils
import java.io.File
import java.lang.ref.SoftReference

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProjectionManager::class, ShadowProjection::class])
class ScreenCapturerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val events = ArrayList<String>()
    /**
     * The capturer gets its context by setting contextRef directly.
     */
    private val capturer = ScreenCapturer().apply { contextRef = SoftReference(app) }
    private val listener = object : ScreenCapturer.ShotListener {
        override fun onStarted() { events += "started" }
        override fun onStartFailed() { events += "startFailed" }
        override fun onSaved(filePath: String) { events += "saved" }
        override fun onBitmap(bitmap: Bitmap) { events += "bitmap" }
        override fun onSavedWithBitmap(filePath: String, bitmap: Bitmap) { events += "savedWithBitmap" }
        override fun onError() { events += "error" }
    }

    @Before
    fun start() {
        capturer.start(Intent(), Activity.RESULT_OK, listener)
    }

    /**
     * Runs the main looper every 10 ms for at most 3 s and stops early once four events are
     * recorded, the count the retry test waits for; it returns without failing on timeout.
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end && events.size < 4) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aRefusedOrMissingGrantFailsToStart() {
        events.clear()
        // A canceled result code and a null intent each report startFailed once, and neither
        // reports started.
        capturer.start(Intent(), Activity.RESULT_CANCELED, listener)
        capturer.start(null, Activity.RESULT_OK, listener)
        assertEquals(listOf("startFailed", "startFailed"), events)
    }

    @Test
    fun aCaptureThatGetsNoImageIsRetriedThenReportedAndFreesTheCapturer() {
        // After release the capture is expected to report started and then error; a fresh start
        // and a 320×470 frame then let the same capturer deliver a bitmap.
        capturer.release()
        capturer.capture(true)
        assertEquals(listOf("started", "error"), events)
        capturer.start(Intent(), Activity.RESULT_OK, listener)
        ScreenFrames.show(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        capturer.capture(true)
        settle()
        assertEquals(listOf("started", "error", "started", "bitmap"), events)
    }

    @Test
    fun aFileCaptureThatCannotBeWrittenIsAnError() {
        // A plain file is written where the save directory should be, so the directory cannot be
        // made; the capture is expected to report savedWithBitmap and then error.
        File(FileUtils.SAVE_DIR.trimEnd('/')).apply { parentFile!!.mkdirs() }.writeText("not a folder")
        capturer.capture(false)
        ScreenFrames.show(ScreenFrames.screen(1))
        ScreenFrames.until { events.size >= 3 }
        assertEquals(listOf("started", "savedWithBitmap", "error"), events)
    }

    @Test
    fun aCaptureWhileOneWaitsForItsFrameIsDropped() {
        // No frame is shown, so the first capture still waits when the second comes: only one
        // started is recorded, and returnBitmap keeps the false of the first request.
        capturer.capture(false)
        capturer.capture(true)
        assertEquals(listOf("started"), events)
        assertFalse(capturer.returnBitmap)
    }
}

@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val component = "${app.packageName}/${AutoScreenshotService::class.java.canonicalName}"

    /**
     * Sets the global accessibility switch and the colon-separated list of enabled services.
     */
    private fun accessibility(on: Int, services: String) {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, on)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, services)
    }

    @Test
    fun accessibilityNeedsTheGlobalSwitchAndAnExactComponentInTheList() {
        // The check needs both the switch at 1 and this app's service as a whole entry of the
        // list.
        accessibility(1, "a.b/a.b.C:$component")
        assertTrue(PermissionUtils.isAccessibilityEnabled(app))
        accessibility(0, component)
        assertFalse(PermissionUtils.isAccessibilityEnabled(app))
        // An entry that only begins with the component, followed by more characters, must not
        // count as a match.
        accessibility(1, "${component}Old:a.b/a.b.C")
        assertFalse(PermissionUtils.isAccessibilityEnabled(app))
    }

    @Test
    fun overlaysFollowTheSystemSetting() {
        ShadowSettings.setCanDrawOverlays(true)
        assertTrue(PermissionUtils.canDrawOverlays(app))
        ShadowSettings.setCanDrawOverlays(false)
        assertFalse(PermissionUtils.canDrawOverlays(app))
    }
}
