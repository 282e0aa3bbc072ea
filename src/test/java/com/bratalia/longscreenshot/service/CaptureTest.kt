/*
 * Robolectric tests of the float-button service. Broadcasts of floatbtn_service_action carrying a
 * floatbtn_service_type number drive it, and the tests check the foreground notification, the
 * bubble shown for each mode, single shots, manual long shots and the auto bubble. Settings come
 * from the tools_config preferences, a grant is faked through the AppViewModel, delays are run by
 * pass, and frames are fed through ScreenFrames.
 */
package com.bratalia.longscreenshot.service

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaActionSound
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.ui.activity.GetMediaProjectionActivity
import com.bratalia.longscreenshot.ui.activity.PreActivity
import com.bratalia.longscreenshot.ui.activity.StitchActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import floatcontrol.ViewCleaner
import floatmanager.ViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaActionSound
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import utils.FileUtils
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProjectionManager::class, ShadowProjection::class])
class CaptureTest {

    private val app = RuntimeEnvironment.getApplication()
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    private val prefs = app.getSharedPreferences("tools_config", Context.MODE_PRIVATE)
    private lateinit var service: FloatButtonService

    @Before
    fun start() {
        // The float registry outlives a test, as it outlives a service.
        ViewCleaner.dismiss("FLOAT_TAG")
        // Overlays are allowed before create, so the service can show its bubble.
        ShadowSettings.setCanDrawOverlays(true)
        service = Robolectric.buildService(FloatButtonService::class.java).create().get()
    }

    private fun grant() {
        appViewModel.launchIntent = Intent()
        appViewModel.pendingCount = Activity.RESULT_OK
    }

    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Sent to this package only; pass(0) then runs what is already due on the main looper, so the
     * receiver has acted by the time this returns.
     */
    private fun broadcast(type: Int) {
        app.sendBroadcast(Intent("floatbtn_service_action").setPackage(app.packageName).putExtra("floatbtn_service_type", type))
        pass(0)
    }

    /**
     * The bubble's start button, or null when no float carries the service's tag or that float is
     * hidden.
     */
    private fun bubble(): ImageView? = ViewRegistry.findByTag(service.floatTag)?.takeIf { it.state!!.isShow }
        ?.view?.findViewById(R.id.float_start_btn)

    /**
     * A down and an up at the same point and time, which reach touch listeners directly rather
     * than through performClick.
     */
    private fun tap(view: View) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5f, 5f, 0))
    }

    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * The action count of the latest notification, 0 when it has none.
     */
    private fun notificationActions(): Int =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last().actions?.size ?: 0

    @Test
    fun theServiceRunsInTheForegroundWithItsNotificationAndShowsTheBubbleOfTheMode() {
        assertNotNull(shadowOf(service).lastForegroundNotification)
        // The foreground notification carries two actions.
        assertEquals(2, notificationActions())

        // Type 3 sets mode 1 and shows the bubble within 600 ms; type 1 hides it at once; type 2
        // sets mode 0 and shows it again.
        broadcast(3)
        pass(600)
        assertEquals(1, service.currentMode)
        assertNotNull(bubble())

        broadcast(1)
        assertNull(bubble())
        broadcast(2)
        pass(600)
        assertEquals(0, service.currentMode)
        assertNotNull(bubble())
    }

    @Test
    fun broadcastsHideAndRefreshTheNotificationByTheNoticeSetting() {
        // After type 6 the latest notification has no actions; type 8 with notice_switch off still
        // gives none, and type 7 with it on brings back both actions and the bubble; type 5 clears
        // isBusy.
        broadcast(6)
        assertEquals(0, notificationActions())
        prefs.edit().putBoolean("notice_switch", false).commit()
        broadcast(8)
        assertEquals(0, notificationActions())
        prefs.edit().putBoolean("notice_switch", true).commit()
        broadcast(7)
        assertEquals(2, notificationActions())
        pass(600)
        assertNotNull(bubble())
        service.isBusy = true
        broadcast(5)
        assertFalse(service.isBusy)
    }

    @Test
    fun noBubbleWithoutTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        broadcast(0)
        pass(600)
        assertNull(bubble())
    }

    /**
     * With a grant, type 4 shoots after about 1 s of main-looper time; screen 3 is then shown, and
     * the wait ends once a file exists in SAVE_DIR and resultBitmap is set; single() requires
     * exactly one saved file.
     */
    private fun singleShot(): File {
        grant()
        broadcast(4)
        pass(1000)
        ScreenFrames.show(ScreenFrames.screen(3))
        ScreenFrames.until { File(FileUtils.SAVE_DIR).listFiles()?.isNotEmpty() == true && appViewModel.resultBitmap.value != null }
        return File(FileUtils.SAVE_DIR).listFiles()!!.single()
    }

    @Test
    fun aSingleScreenshotIsSavedShownAndPreviewed() {
        val saved = singleShot()
        val shot = appViewModel.resultBitmap.value!!
        // The shot keeps the 320×470 frame and its pixels: white at y = 35 and green at y = 200.
        assertEquals(320 to 470, shot.width to shot.height)
        assertEquals(Color.WHITE, shot.getPixel(100, 35))
        assertEquals(Color.GREEN, shot.getPixel(100, 200))
        // Either a vibrator still running or one that ran for 50 ms passes the check.
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating || shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds == 50L)
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))

        // The preview starts only after 2 s more, with the saved file's path as preview_path.
        pass(2000)
        val preview = started()!!
        assertEquals(PreActivity::class.java.name, preview.component!!.className)
        assertEquals(saved.path, preview.getStringExtra("preview_path"))
    }

    @Test
    fun soundVibrationAndPreviewFollowTheirSettings() {
        // With the shock, sound and preview switches off, the shot neither vibrates nor plays the
        // shutter nor starts a preview.
        prefs.edit().putBoolean("shock_switch", false).putBoolean("sound_switch", false).putBoolean("pre_switch", false).commit()
        singleShot()
        assertEquals(0L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals(0, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
        pass(2000)
        assertNull(started())
    }

    @Test
    fun withoutAGrantTheShotAsksForScreenCapture() {
        // Without a grant, type 4 opens GetMediaProjectionActivity with is_long false.
        broadcast(4)
        pass(1000)
        val consent = started()!!
        assertEquals(GetMediaProjectionActivity::class.java.name, consent.component!!.className)
        assertFalse(consent.getBooleanExtra("is_long", true))
    }

    /** Starts a manual long shot from the bubble, with its guide already read. */
    private fun startManual() {
        // show_long_guide set to true marks the guide as read, so the bubble click starts the long
        // shot directly.
        prefs.edit().putBoolean("show_long_guide", true).commit()
        grant()
        broadcast(3)
        pass(600)
        bubble()!!.performClick()
        pass(600)
    }

    private fun captureByTouch(n: Int) {
        ScreenFrames.show(ScreenFrames.screen(n))
        tap(service.floatWindow!!.floatView)
        pass(150)
        // The wait ends when screen n has been captured, or when the long-button view is visible
        // and exactly n + 1 screens are held.
        ScreenFrames.until { service.capturedBitmaps.size > n || service.longButtonView!!.floatView.visibility == View.VISIBLE && service.capturedBitmaps.size == n + 1 }
    }

    private fun complete(n: Int) {
        ScreenFrames.show(ScreenFrames.screen(n))
        tap(service.longButtonView!!.completeButton)
        pass(150)
        // Waits until stopPending is false, then 100 ms more for the stitch screen to be started.
        ScreenFrames.until { !service.stopPending }
        pass(100)
    }

    @Test
    fun aManualLongShotCapturesEachTouchAndOpensTheStitchScreen() {
        startManual()
        assertNotNull(service.floatWindow)
        // The float window must take touches, because each capture is started by a tap on it.
        assertEquals(0, service.floatWindow!!.layoutParams!!.flags and android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        captureByTouch(0)
        captureByTouch(1)
        complete(2)

        assertEquals(3, appViewModel.bitmaps.value!!.size)
        val stitch = started()!!
        assertEquals(StitchActivity::class.java.name, stitch.component!!.className)
        // The stitch screen gets the float window's lastTopIndex as top_index, and after three
        // screens that value must be above 0.
        assertEquals(service.floatWindow!!.lastTopIndex, stitch.getIntExtra("top_index", -1))
        assertTrue(service.floatWindow!!.lastTopIndex > 0)
    }

    @Test
    fun aManualLongShotOfOneScreenSaysSoAndOpensNothing() {
        startManual()
        // Completing with a single screen shows the edit_tips_two toast and starts nothing.
        complete(0)
        assertEquals(app.getString(R.string.edit_tips_two), ShadowToast.getTextOfLatestToast())
        assertNull(started())
    }

    @Test
    fun aManualLongShotStopsAtFifteenScreens() {
        startManual()
        // The fifteenth tap ends the run by itself, with no complete tap.
        for (n in 0 until 15) captureByTouch(n)
        pass(100)
        assertEquals(15, appViewModel.bitmaps.value!!.size)
        assertEquals(StitchActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun cancelingAManualLongShotDiscardsIt() {
        startManual()
        captureByTouch(0)
        // Cancelling after one screen leaves the service idle, starts nothing, and the bubble is
        // back within 700 ms.
        tap(service.longButtonView!!.cancelButton)
        pass(700)
        assertFalse(service.isBusy)
        assertNull(started())
        assertNotNull(bubble())
    }

    @Test
    fun theFirstManualLongShotShowsTheGuideFirst() {
        // Without show_long_guide, the click opens GetMediaProjectionActivity with is_long set and
        // clears launchIntent.
        grant()
        broadcast(3)
        pass(600)
        bubble()!!.performClick()
        pass(600)
        val guide = started()!!
        assertEquals(GetMediaProjectionActivity::class.java.name, guide.component!!.className)
        assertTrue(guide.getBooleanExtra("is_long", false))
        assertNull(appViewModel.launchIntent)
    }

    @Test
    fun theAutoBubbleAsksForTheAccessibilityServiceWhenItIsOff() {
        // With accessibility off, the auto bubble opens GetMediaProjectionActivity with is_auto
        // set.
        broadcast(2)
        pass(600)
        bubble()!!.performClick()
        val ask = started()!!
        assertEquals(GetMediaProjectionActivity::class.java.name, ask.component!!.className)
        assertTrue(ask.getBooleanExtra("is_auto", false))
    }

    @Test
    fun theAutoBubbleStartsTheAccessibilityServiceWhenItIsOn() {
        // The service is the second entry of the enabled list, so the auto bubble starts
        // AutoScreenshotService with start_auto_action.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "other/x.Y:${app.packageName}/${AutoScreenshotService::class.java.name}")
        broadcast(2)
        pass(600)
        bubble()!!.performClick()
        val auto = shadowOf(app).nextStartedService!!
        assertEquals(AutoScreenshotService::class.java.name, auto.component!!.className)
        assertEquals("start_auto_action", auto.action)
    }
}
