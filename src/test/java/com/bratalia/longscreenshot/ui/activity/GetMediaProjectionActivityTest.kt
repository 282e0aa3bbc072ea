/*
 * Drives the activity that gathers what a capture needs, under Robolectric: which steps run is
 * chosen by boolean extras (is_long, is_storage, is_auto). The tests press buttons in the shown
 * dialogs, play back permission and consent results through shadows, and then check the flags
 * written to the "tools_config" preferences, the grant kept in the app-wide view model and the
 * intents sent to FloatButtonService. The long-shot path runs guide dialog, then storage
 * permission, then the consent request with code 44.
 */
package com.bratalia.longscreenshot.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.image.DialogUtils
import app.image.PermissionUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.service.FloatButtonService
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GetMediaProjectionActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    private val prefs = app.getSharedPreferences("tools_config", Context.MODE_PRIVATE)

    /**
     * Each name passed becomes a boolean extra set to true.
     */
    private fun open(vararg extras: String) = Robolectric.buildActivity(
        GetMediaProjectionActivity::class.java,
        Intent(app, GetMediaProjectionActivity::class.java).apply { extras.forEach { putExtra(it, true) } }
    ).setup().get()

    @Test
    fun theLongShotGuideShowsOnceThenStoragePermissionThenConsentHandsOnTheGrant() {
        val activity = open("is_long")
        DialogUtils.dialog!!.findViewById<TextView>(R.id.guide_dialog_btn).performClick()
        // Pressing the guide button records that the guide was seen.
        assertTrue(prefs.getBoolean("show_long_guide", false))

        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(PermissionUtils.storagePermissions.toList(), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*PermissionUtils.storagePermissions)
        // Robolectric records the request but does not answer it, so the test grants the
        // permissions and calls the result callback itself with every entry granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(44, consent.requestCode)
        val grant = Intent("grant")
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, grant)
        // The consent result intent is kept as launchIntent and its result code as pendingCount,
        // for the service to use.
        assertEquals(grant, appViewModel.launchIntent)
        assertEquals(Activity.RESULT_OK, appViewModel.pendingCount)
        val service = shadowOf(app).nextStartedService
        assertEquals(FloatButtonService::class.java.name, service.component!!.className)
        // The service is started with the screenshot action, and the activity finishes once it has
        // handed the grant on.
        assertEquals("float.service.screenshot", service.action)
        assertTrue(activity.isFinishing)

        shadowOf(app).clearNextStartedActivities()
        val again = open("is_long")
        // With the guide flag set and storage granted, a second open goes straight to the consent
        // request.
        assertEquals(44, shadowOf(again).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun theStorageAskClosesWhenTheStorageIsAlreadyGranted() {
        shadowOf(app).grantPermissions(*PermissionUtils.storagePermissions)
        // When storage is already granted, the storage-only request has nothing to ask and
        // finishes at once.
        assertTrue(open("is_storage").isFinishing)
    }

    @Test
    fun aRefusedConsentTellsTheService() {
        shadowOf(app).grantPermissions(*PermissionUtils.storagePermissions)
        // Guide already seen and storage granted, so the consent request is the first step.
        prefs.edit().putBoolean("show_long_guide", true).commit()
        val activity = open("is_long")
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        // A cancelled consent reaches the service as the reject action.
        assertEquals("media_permission_reject", shadowOf(app).nextStartedService.action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theAutoGuideLeadsToTheAccessibilitySettingsAndComingBackWithItOffEnds() {
        val controller = Robolectric.buildActivity(
            GetMediaProjectionActivity::class.java, Intent(app, GetMediaProjectionActivity::class.java).putExtra("is_auto", true)
        ).setup()
        val activity = controller.get()
        DialogUtils.dialog!!.findViewById<View>(R.id.guide_dialog_auto).performClick()
        // Choosing the auto option in the guide records that guide as seen and leads to the
        // accessibility explanation.
        assertTrue(prefs.getBoolean("show_long_auto_guide", false))
        assertEquals(app.getString(R.string.dialog_accessibility_text),
            DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_message).text)

        DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // Confirming opens the accessibility settings and broadcasts service type 1.
        assertEquals(1, shadowOf(app).broadcastIntents.last().getIntExtra("floatbtn_service_type", -1))

        // Coming back from settings runs the restart path; accessibility is still off here, so the
        // activity toasts, broadcasts type 0 and finishes.
        controller.pause().stop().restart().start().resume()
        assertEquals(app.getString(R.string.auto_acc_toast_txt), ShadowToast.getTextOfLatestToast())
        assertEquals(0, shadowOf(app).broadcastIntents.last().getIntExtra("floatbtn_service_type", -1))
        assertTrue(activity.isFinishing)
    }
}
