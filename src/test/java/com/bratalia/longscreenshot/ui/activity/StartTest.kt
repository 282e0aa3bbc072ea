/*
 * Exercises the launch flow under Robolectric: the splash screen's consent dialog and its timed
 * jump to the main screen, the link between the main screen's tabs and pager, and the hot restart
 * that fires when the app comes back from the background. Every test shares the "tools_config"
 * preferences, where first_in at 1 marks consent as given, so tests that must skip the dialog
 * store it before launching. Timed steps run by advancing the main looper clock through pass. Hot
 * restart settings are written to the SwitchModelConfig singleton before backgroundFor sends the
 * app away and back.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bratalia.longscreenshot.App
import com.bratalia.longscreenshot.ProcessLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.bratalia.longscreenshot.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvivel.switchmodel.SwitchModelConfig
import com.zenvivel.umlibrary.UMPostUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("tools_config", Context.MODE_PRIVATE)

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due, so
     * launch delays pass without real waiting; pass(0) runs only what is already queued.
     */
    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The splash gets a MAIN intent in the LAUNCHER category, as a start from the home screen
     * would. setup takes it through create, start and resume, and the controller is returned so
     * tests can pause and resume it.
     */
    private fun launcher() = Robolectric.buildActivity(SplashActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)).setup()

    /**
     * Reads a view from the most recently shown dialog; with no dialog shown, getLatestDialog
     * gives null and this throws.
     */
    private fun privacyButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    @Test
    fun aFirstLaunchAsksForConsentAndAgreeingCountsDownToTheMainScreen() {
        val splash = launcher().get()
        assertEquals(app.getString(R.string.privacy_policy_dialog2_content), privacyButton(R.id.privacy_content).text)
        // Agreeing must store first_in as 1 and set UMPostUtils.started, both checked before the
        // clock moves at all.
        privacyButton(R.id.privacy_agree).performClick()
        assertEquals(1, prefs.getInt("first_in", 0))
        assertTrue(UMPostUtils.started)

        // Nothing has started at 1.5 s and the main screen has by 2.5 s, so the countdown ends
        // between the two.
        pass(1500)
        assertNull(shadowOf(splash).nextStartedActivity)
        pass(1000)
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(main.getBooleanExtra("isSplash", false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun rejectingTheConsentEndsTheApp() {
        val splash = launcher().get()
        privacyButton(R.id.privacy_reject).performClick()
        // first_in stays 0, so the next launch asks again, and even five seconds on no countdown
        // has started anything.
        assertEquals(0, prefs.getInt("first_in", 0))
        assertTrue(splash.isFinishing)
        pass(5000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aLaterLaunchSkipsTheDialogAndAJumpDuringAPauseWaitsForTheResume() {
        // commit writes synchronously, so the value is in place before the splash is built.
        prefs.edit().putInt("first_in", 1).commit()
        val controller = launcher()
        assertNull(ShadowDialog.getLatestDialog())
        // The pause comes before the clock moves, so the jump falls due while paused; it is held
        // back and issued only on resume.
        controller.pause()
        pass(3000)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        controller.resume()
        assertEquals(MainActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMainScreenTabsFollowTheNavigationAndTheNavigationFollowsTheTabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        pass(0)
        assertEquals("长截屏", main.binding.titleText.text)
        assertEquals(3, main.binding.viewPager.adapter!!.count)

        // Selecting the gallery tab must move the pager to page 1, and setting the pager to page 2
        // must select tab_setting in turn.
        main.binding.bottomNav.selectedItemId = R.id.tab_gallery
        pass(0)
        assertEquals(1, main.binding.viewPager.currentItem)

        main.binding.viewPager.currentItem = 2
        pass(0)
        assertEquals(R.id.tab_setting, main.binding.bottomNav.selectedItemId)
    }

    /** The host installs the process lifecycle at process start, from the manifest's provider. */
    private val processLifecycle by lazy {
        // by lazy runs this once per test instance, however many times backgroundFor is called
        // within one test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "${app.packageName}.lifecycle-process")
    }

    /**
     * The app goes to the background for [seconds] with [top] on top, then comes back; returns what the return started.
     * The app is left in the background again, so that its next start is a return too.
     */
    private fun backgroundFor(seconds: Long, top: Class<out android.app.Activity>): Intent? {
        // Reading the property forces the lazy setup before any activity is built.
        processLifecycle
        val activity = Robolectric.buildActivity(top).setup().pause().stop()
        // The process lifecycle reports the stop after a short delay.
        pass(1000)
        // The observer reads the wall clock: the stop is moved back by the time spent away.
        ProcessLifecycleObserver::class.java.getDeclaredField("lastStopTime").apply { isAccessible = true }.let {
            // The subtraction of seconds times 1000 treats lastStopTime as milliseconds; for 4
            // seconds away the stop moves 4000 ms back.
            val observer = (app as App).processObserver
            it.setLong(observer, it.getLong(observer) - seconds * 1000)
        }
        // Clears earlier starts, so the value read below can only be what the return itself
        // started.
        shadowOf(app).clearNextStartedActivities()
        activity.restart().resume()
        // also hands back the intent unchanged while the activity is stopped again and the clock
        // passes the delayed stop report.
        return shadowOf(app).nextStartedActivity.also {
            activity.pause().stop()
            pass(1000)
        }
    }

    @Test
    fun aHotRestartShowsTheSplashAfterLongEnoughInTheBackground() {
        prefs.edit().putInt("first_in", 1).commit()
        // hotMode 1, hotTime 2 and 4 seconds away bring the splash back; isIcon defaults to true
        // here, so the assert proves the extra is set to false.
        SwitchModelConfig.getInstance().hotMode = 1
        SwitchModelConfig.getInstance().hotTime = 2
        val splash = backgroundFor(4, MainActivity::class.java)!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertFalse(splash.getBooleanExtra("isIcon", true))
    }

    @Test
    fun noHotRestartWhenTooShortOffOrFromTheSplash() {
        prefs.edit().putInt("first_in", 1).commit()
        // Each case returns nothing: 2 seconds away against hotTime 5, hotTime 0 at any time away,
        // and the splash itself on top when the app left.
        SwitchModelConfig.getInstance().hotTime = 5
        assertNull(backgroundFor(2, MainActivity::class.java))
        SwitchModelConfig.getInstance().hotTime = 0
        assertNull(backgroundFor(4, MainActivity::class.java))
        SwitchModelConfig.getInstance().hotTime = 1
        assertNull(backgroundFor(4, SplashActivity::class.java))
    }

    @Test
    fun aHotRestartInVideoModeShowsTheVideoWhichClosesWhenDone() {
        // hotMode 2 with hotTime 1 and 3 seconds away opens the video screen in place of the
        // splash.
        SwitchModelConfig.getInstance().hotMode = 2
        SwitchModelConfig.getInstance().hotTime = 1
        val video = backgroundFor(3, MainActivity::class.java)!!
        assertEquals(FullVideoActivity::class.java.name, video.component!!.className)
        // Built from the intent the return started, the video screen is already finishing once
        // setup is done.
        assertTrue(Robolectric.buildActivity(FullVideoActivity::class.java, video).setup().get().isFinishing)
        // Leaves hotTime at 0, the value under which the previous test sees no hot restart.
        SwitchModelConfig.getInstance().hotTime = 0
    }
}
