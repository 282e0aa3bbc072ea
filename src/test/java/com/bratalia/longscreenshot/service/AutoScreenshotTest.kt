/*
 * Robolectric tests of the automatic long screenshot of the accessibility service. startAuto fakes
 * a granted screen capture through the AppViewModel and starts the service with start_auto_action;
 * frames are fed through ScreenFrames, and each swipe is ended by hand by completing the last
 * dispatched gesture. The tests follow the float bar's complete button, the captured bitmaps, the
 * dispatched gestures, the toast and the StitchActivity that a run ends in.
 */
package com.bratalia.longscreenshot.service

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.ui.activity.GetMediaProjectionActivity
import com.bratalia.longscreenshot.ui.activity.StitchActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProjectionManager::class, ShadowProjection::class])
class AutoScreenshotTest {

    private val app = RuntimeEnvironment.getApplication()
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)

    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun startAuto(): AutoScreenshotService {
        // The grant is faked by a non-null launchIntent together with RESULT_OK in pendingCount.
        appViewModel.launchIntent = Intent()
        appViewModel.pendingCount = Activity.RESULT_OK
        return Robolectric.buildService(AutoScreenshotService::class.java, Intent("start_auto_action")).create().startCommand(0, 1).get()
    }

    /** Shows screen [n] and lets the service capture it and start its swipe. */
    private fun captured(service: AutoScreenshotService, n: Int) {
        // Waits until screen n is the (n + 1)-th captured bitmap, then gives the main looper 400
        // ms to dispatch the next swipe.
        ScreenFrames.until { service.bitmaps.size == n + 1 }
        pass(400)
    }

    /** Ends the last swipe, the page having scrolled or not. */
    private fun swipeDone(service: AutoScreenshotService, scrolled: Boolean) {
        // A TYPE_VIEW_SCROLLED event before the completion tells the service that the page moved;
        // without it the completion counts as reaching the bottom.
        if (scrolled) service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_SCROLLED))
        val gesture = shadowOf(service).gesturesDispatched.last()
        gesture.callback().onCompleted(gesture.description())
    }

    @Test
    fun anAutomaticLongShotSwipesAndCapturesUntilTheBottom() {
        val service = startAuto()
        val bar = service.floatButton!!
        assertEquals("开始", bar.completeButton.text)

        ScreenFrames.show(ScreenFrames.screen(0))
        // The first click changes the button label, screen 0 is captured, and exactly one gesture
        // follows.
        bar.completeButton.performClick()
        assertEquals("完成", bar.completeButton.text)
        captured(service, 0)
        assertEquals(1, shadowOf(service).gesturesDispatched.size)

        ScreenFrames.show(ScreenFrames.screen(1))
        swipeDone(service, scrolled = true)
        captured(service, 1)
        assertEquals(View.VISIBLE, bar.longButtonView.visibility)

        // A swipe ended without a scroll event stops the run: both screens move to
        // appViewModel.bitmaps, the bottom toast shows, StitchActivity starts and the bar closes.
        swipeDone(service, scrolled = false)
        assertEquals("已到达底部", ShadowToast.getTextOfLatestToast())
        assertEquals(2, appViewModel.bitmaps.value!!.size)
        val stitch = shadowOf(app).nextStartedActivity
        assertEquals(StitchActivity::class.java.name, stitch.component!!.className)
        // top_index is 15% of the 470-pixel screen height: (470 × 0.15).toInt() = 70.
        assertEquals((470 * 0.15).toInt(), stitch.getIntExtra("top_index", -1))
        assertTrue(!bar.isShowing)
    }

    @Test
    fun completingAfterOneScreenSaysItIsTooFewAndTheNextRunStartsEmpty() {
        val service = startAuto()
        ScreenFrames.show(ScreenFrames.screen(0))
        service.floatButton!!.completeButton.performClick()
        captured(service, 0)
        // A second click with only one screen shows the too-few toast, starts nothing and clears
        // service.bitmaps, so the next run starts empty.
        service.floatButton!!.completeButton.performClick()

        assertEquals(app.getString(R.string.text_shot_fail_points), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, service.bitmaps.size)
    }

    @Test
    fun anAutomaticLongShotStopsAtFifteenScreens() {
        val service = startAuto()
        ScreenFrames.show(ScreenFrames.screen(0))
        service.floatButton!!.completeButton.performClick()
        captured(service, 0)
        // Screens 1 to 14 each follow a scrolled swipe; reaching 15 screens ends the run with no
        // click and starts StitchActivity.
        for (n in 1 until 15) {
            ScreenFrames.show(ScreenFrames.screen(n))
            swipeDone(service, scrolled = true)
            ScreenFrames.until { service.bitmaps.size == n + 1 }
            pass(400)
        }
        assertEquals(15, appViewModel.bitmaps.value!!.size)
        assertEquals(StitchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutAGrantTheServiceAsksForScreenCapture() {
        // With no launchIntent the service asks GetMediaProjectionActivity for a grant, with
        // is_auto set, and shows no float bar.
        appViewModel.launchIntent = null
        val service = Robolectric.buildService(AutoScreenshotService::class.java, Intent("start_auto_action")).create().startCommand(0, 1).get()
        pass(100)
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(GetMediaProjectionActivity::class.java.name, ask.component!!.className)
        assertTrue(ask.getBooleanExtra("is_auto", false))
        assertNull(service.floatButton)
    }
}
