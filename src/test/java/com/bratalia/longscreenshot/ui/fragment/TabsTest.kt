/*
 * Robolectric tests that drive MainActivity's view pager and check the long-screenshot tab at page
 * 0 and the settings tab at page 2. Each test builds the activity with main() and picks a page
 * with tab(). It then clicks views and asserts on dialogs, started activities and services,
 * broadcasts, toasts and stored preferences. The tests share the application, its AppViewModel and
 * the "tools_config" preferences. The clock only moves through pass(), so each check after a click
 * needs the right pass() first.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.image.DialogUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.service.FloatButtonService
import com.bratalia.longscreenshot.ui.activity.MainActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import com.zenvivel.dtcommon.privacy.AgreementActivity
import com.zenvivel.dtcommon.privacy.ICPActivity
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TabsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests assert on overlayEnabled, isLoading and notice here after clicking in the tabs, so
     * the tabs must write to this same model instance.
     */
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    private val prefs = app.getSharedPreferences("tools_config", Context.MODE_PRIVATE)

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then;
     * pass(0) runs only the tasks that are already due.
     */
    private fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * setup() takes the activity through create, start and resume, and the 500 ms pass lets work
     * it posts with a short delay, such as the notification dialog, show before the test looks.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { pass(500) }

    private fun tab(main: MainActivity, position: Int): AppBaseFragment {
        main.binding.viewPager.currentItem = position
        pass(0)
        // The cast sits inside the predicate, so any fragment checked before the resumed one must
        // also be an AppBaseFragment. If no fragment is resumed, first() throws.
        return main.supportFragmentManager.fragments.first { (it as AppBaseFragment).isResumed } as AppBaseFragment
    }

    private fun longTab(main: MainActivity) = tab(main, 0) as LongScreenshotFragment

    /**
     * Holds every broadcast of this action sent since the app started, not only those from the
     * current click, so the tests read last() for the newest. A broadcast without the extra counts
     * as -1.
     */
    private fun broadcastTypes() = shadowOf(app).broadcastIntents.filter { it.action == "floatbtn_service_action" }
        .map { it.getIntExtra("floatbtn_service_type", -1) }

    @Test
    fun withoutOverlayPermissionTheHintLeadsToTheSystemOverlaySettings() {
        // With overlays not allowed, the tab is expected to show its tools hint, and clicking it
        // leads through the dialogs below.
        ShadowSettings.setCanDrawOverlays(false)
        val main = main()
        val tab = longTab(main)
        assertEquals(View.VISIBLE, tab.mDatabind.toolsLayout.visibility)

        tab.mDatabind.toolsLayout.performClick()
        // DialogUtils.dialog is read again before each step, so each click goes to whatever dialog
        // it holds at that moment. The message naming the app is checked after the first confirm
        // and before the second.
        DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()
        assertTrue(DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_message).text.contains(app.getString(R.string.app_name)))
        DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()
        // The settings screen must be started for a result, with request code 112.
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        assertEquals(112, settings.requestCode)
    }

    @Test
    fun theModeCardsStartTheFloatServiceAndSwitchItsMode() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = main()
        val tab = longTab(main)
        assertEquals(View.GONE, tab.mDatabind.toolsLayout.visibility)
        // Clears the services started at launch, so nextStartedService below returns the one
        // started by the share card.
        shadowOf(app).clearStartedServices()

        tab.mDatabind.shareCard.performClick()
        // The card is disabled as soon as it is clicked and must be enabled again once 1000 ms
        // have passed.
        assertFalse(tab.mDatabind.shareCard.isEnabled)
        pass(1000)
        assertEquals(FloatButtonService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(true, appViewModel.overlayEnabled.value)
        // The share card must end with a broadcast of type 2, and the save card below with type 3.
        assertEquals(2, broadcastTypes().last())
        assertEquals(View.VISIBLE, tab.mDatabind.shareImage.visibility)
        assertTrue(tab.mDatabind.shareCard.isEnabled)

        appViewModel.isLoading.value = false
        tab.mDatabind.saveCard.performClick()
        pass(1000)
        assertEquals(3, broadcastTypes().last())
        assertEquals(View.VISIBLE, tab.mDatabind.zoomOutImage.visibility)
    }

    @Test
    fun theNotificationCheckAsksWhenNotificationsAreOff() {
        ShadowSettings.setCanDrawOverlays(true)
        // Turning notifications off before main() makes the activity open the notification dialog
        // during startup.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val main = main()
        assertEquals(app.getString(R.string.dialog_notification_text), DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_message).text)
        DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_cancel).performClick()
        assertEquals(true, appViewModel.isLoading.value)
        // The comparison is written as == true so that a null notice passes as well as false.
        assertEquals(false, appViewModel.notice.value == true)
        assertEquals(MainActivity::class.java, main.javaClass)
    }

    private fun settings(main: MainActivity) = tab(main, 2) as SettingFragment

    /**
     * Slots 1 to 3 pick the notice, sound and shock switches; any other number gives preSwitch.
     */
    private fun switch(settings: SettingFragment, slot: Int): ImageView = when (slot) {
        1 -> settings.mDatabind.noticeSwitch
        2 -> settings.mDatabind.soundSwitch
        3 -> settings.mDatabind.shockSwitch
        else -> settings.mDatabind.preSwitch
    }

    @Test
    fun eachSettingsSwitchSavesItsValueAndShowsIt() {
        val settings = settings(main())
        // Slot 1, the notice switch, is left to its own test because it also broadcasts and may
        // open a dialog. The defaults passed to getBoolean are the opposite of the expected value,
        // so a key that was never written fails both checks.
        for ((slot, key) in listOf(2 to "sound_switch", 3 to "shock_switch", 4 to "pre_switch")) {
            switch(settings, slot).performClick()
            pass(0)
            assertFalse(key, prefs.getBoolean(key, true))
            // createdFromResId shows which drawable resource the switch image was last set from.
            assertEquals(R.drawable.ic_switch_close, shadowOf(switch(settings, slot).drawable).createdFromResId)
            switch(settings, slot).performClick()
            pass(0)
            assertTrue(key, prefs.getBoolean(key, false))
            assertEquals(R.drawable.ic_switch_open, shadowOf(switch(settings, slot).drawable).createdFromResId)
        }
        assertEquals("1.0", settings.mDatabind.titleText.text)
    }

    @Test
    fun theNoticeSwitchTellsTheServiceAndAsksForNotificationsWhenTheyAreOff() {
        val main = main()
        val settings = settings(main)
        switch(settings, 1).performClick()
        assertFalse(prefs.getBoolean("notice_switch", true))
        assertEquals(8, broadcastTypes().last())

        // With notifications now disabled, the second click must bring up the notification dialog,
        // and its confirm must open the app's notification settings.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        switch(settings, 1).performClick()
        assertEquals(app.getString(R.string.dialog_notification_text), DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_message).text)
        DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(main).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun theSettingsLinksOpenTheirPages() {
        val main = main()
        val settings = settings(main)
        // The rows are the children of the first child of the first child of includeContentLl.
        // Indices 5 to 8 below depend on that layout order.
        val rows = (settings.mDatabind.includeContentLl.getChildAt(0) as android.view.ViewGroup).getChildAt(0) as android.view.ViewGroup
        fun row(index: Int) = rows.getChildAt(index)
        row(5).performClick()
        // Row 5 must start an activity whose data URI has the market scheme.
        assertEquals("market", shadowOf(main).nextStartedActivity.data!!.scheme)
        /** The texts a view shows, in order. */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        /** [link] opens [page], which shows [title] and then its text. */
        fun opensPage(link: View, page: Class<out android.app.Activity>, title: String) {
            link.performClick()
            val started = shadowOf(main).nextStartedActivity
            assertEquals(page.name, started.component!!.className)
            // Builds the started page from the exact intent it was given and collects every
            // TextView text under its content view, depth first.
            val shown = texts(Robolectric.buildActivity(page, started).setup().get().findViewById(android.R.id.content))
            assertEquals(title, shown[0])
            // The page must show exactly two texts: the title, then a body that is not blank.
            assertTrue(shown.size == 2 && shown[1].isNotBlank())
        }
        opensPage(row(6), AgreementActivity::class.java, "用户协议")
        opensPage(row(7), PrivacyPolicyActivity::class.java, "隐私政策")
        opensPage(settings.mDatabind.includeAppText, ICPActivity::class.java, "备案信息")
        row(8).performClick()
        // Nothing in the test environment handles the mail intent, so row 8 must fall back to this
        // toast.
        assertEquals("手机中未安装邮箱APP！请先到市场中下载", ShadowToast.getTextOfLatestToast())
    }
}

/**
 * The star projections let fragments of any binding and model type be cast to the one base type.
 */
private typealias AppBaseFragment = com.bratalia.longscreenshot.base.AppBaseMVVMFragment<*, *>
