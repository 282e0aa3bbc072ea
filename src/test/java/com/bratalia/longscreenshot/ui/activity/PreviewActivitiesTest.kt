/*
 * Covers the single-shot preview (PreActivity), the long preview (LongScreenShotPreActivity) and
 * the stitch save that opens the long preview, under Robolectric. A fresh FakeMediaStore is
 * installed before each test, and shot files are 60 x 100 green JPEGs registered with it so the
 * activities find them as a capture would leave them. Tests click the preview's buttons and check
 * the intents they start (share chooser, editor, system delete request), play back the system's
 * delete answer, and check whether the app-wide view model's bitmaps and gallery list are kept,
 * cleared or reloaded. Several steps run off the main thread, so results are polled with
 * FakeMediaStore.waitFor.
 */
package com.bratalia.longscreenshot.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.image.DialogUtils
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.bratalia.longscreenshot.FakeMediaStore
import com.bratalia.longscreenshot.FakeMediaStore.Companion.add
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stitch.Pages
import utils.FileUtils
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreviewActivitiesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    /**
     * The 60 px width is what the long-preview edit test later reads back from resultBitmap.
     */
    private val shot = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }

    private lateinit var store: FakeMediaStore

    @Before
    fun store() {
        store = FakeMediaStore.install()
    }

    /** A saved screenshot, scanned into the media store as the capture leaves it. */
    private fun shotFile(name: String = "shot.jpg"): String = File(app.filesDir, name).apply {
        outputStream().use { shot.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The file is written first and then registered as image/jpeg, so the store lists a file
        // that really exists.
        store.add(this, "image/jpeg", write = false)
    }.path

    private fun pre(path: String): ActivityController<PreActivity> {
        // PreActivity shows the view model's result bitmap; without one it closes, as a later test
        // checks.
        appViewModel.resultBitmap.value = shot
        return Robolectric.buildActivity(PreActivity::class.java, Intent(app, PreActivity::class.java).putExtra("preview_path", path)).setup()
    }

    /** The binding's click views: the bottom bar's share (1), edit (2) and delete (3), then back (4). */
    private fun tagged(activity: Activity, slot: Int): View =
        if (slot == 4) activity.findViewById<ViewGroup>(R.id.back_view).getChildAt(0)
        else activity.findViewById<ViewGroup>(R.id.share_view).getChildAt(slot - 1)

    private fun chooser(activity: Activity): Intent? {
        var started: Intent? = null
        // The share may be started from either the activity or the application context, so both
        // shadows are polled, and the first intent found is kept.
        FakeMediaStore.waitFor { (shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity)?.also { started = it } != null }
        return started
    }

    private fun confirm() = DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()

    @Test
    fun preShowsTheShotAndSharesItsFile() {
        val activity = pre(shotFile()).get()
        // The preview image is set asynchronously, so this waits for its drawable.
        FakeMediaStore.waitFor { activity.binding.closeImage.drawable != null }
        assertNotNull(activity.binding.closeImage.drawable)

        tagged(activity, 1).performClick()
        val sent = chooser(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        // The chooser wraps a SEND intent for the shot.
        assertEquals(Intent.ACTION_SEND, sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
    }

    @Test
    fun preEditOpensTheEditorOnTheShotAndCloses() {
        val path = shotFile()
        val activity = pre(path).get()
        tagged(activity, 2).performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(EditImgActivity::class.java.name, edit.component!!.className)
        assertEquals(path, edit.getStringExtra("image_path"))
        // is_preview tells the editor to take its bitmap from the view model rather than decode
        // the path.
        assertTrue(edit.getBooleanExtra("is_preview", false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun preDeleteAsksThenClosesOnceTheSystemDeletesAndTheGalleryReloads() {
        val path = shotFile()
        val controller = pre(path)
        val activity = controller.get()
        tagged(activity, 3).performClick()
        assertEquals(app.getString(R.string.isdelete), DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_message).text)
        confirm()
        // Deleting goes through a system request started for a result, so the test answers it in
        // place of the system.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(request)

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(app.getString(R.string.ios_his), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        FakeMediaStore.waitFor { appViewModel.images.value != null }
        // Once the activity is destroyed the gallery list is reloaded from the store, which here
        // still holds the one registered shot.
        assertEquals(listOf(path), appViewModel.images.value!!.map { it.path })
    }

    @Test
    fun preDeleteRefusedByTheSystemKeepsTheScreen() {
        val activity = pre(shotFile()).get()
        tagged(activity, 3).performClick()
        confirm()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // A refused delete leaves the preview open.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun preBackCloses() {
        val activity = pre(shotFile()).get()
        tagged(activity, 4).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun preWithoutAResultBitmapSaysSoAndCloses() {
        appViewModel.resultBitmap.value = null
        val activity = Robolectric.buildActivity(PreActivity::class.java, Intent(app, PreActivity::class.java).putExtra("preview_path", "x")).setup().get()
        // Without a result bitmap the preview toasts and finishes instead of showing an empty
        // screen.
        assertEquals(app.getString(R.string.ussp_aslk), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun preNewIntentReplacesThePath() {
        val controller = pre(shotFile())
        val second = shotFile("second.jpg")
        controller.newIntent(Intent(app, PreActivity::class.java).putExtra("preview_path", second))
        // A new intent swaps the shown path without recreating the activity.
        assertEquals(second, controller.get().previewPath)
    }

    private fun long(path: String) = Robolectric.buildActivity(
        LongScreenShotPreActivity::class.java, Intent(app, LongScreenShotPreActivity::class.java).putExtra("preview_path", path)
    ).setup()

    @Test
    fun stitchSaveOpensTheLongPreviewOnTheFileAndOkCloses() {
        // Two pages where the second is shifted 60 rows, stitched from the top index given by
        // Pages.HEADER.
        appViewModel.bitmaps.value = arrayListOf(Pages.screen(0), Pages.screen(60))
        val stitch = Robolectric.buildActivity(StitchActivity::class.java, Intent(app, StitchActivity::class.java).putExtra("top_index", Pages.HEADER)).setup().get()
        FakeMediaStore.waitFor { stitch.viewModel.resultBitmaps.value != null }
        stitch.findViewById<TextView>(R.id.preview_result_tv).performClick()
        FakeMediaStore.waitFor { stitch.viewModel.saveProgress.value == 100 }
        // Two seconds of looper time let the delayed launch of the long preview run after saving
        // reaches 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val saved = File(FileUtils.SAVE_DIR).listFiles()!!.single().path
        val opened = shadowOf(stitch).nextStartedActivity
        assertEquals(LongScreenShotPreActivity::class.java.name, opened.component!!.className)
        assertTrue(stitch.isFinishing)

        val activity = Robolectric.buildActivity(LongScreenShotPreActivity::class.java, opened).setup().get()
        assertEquals(saved, activity.previewPath)
        val view = activity.findViewById<SubsamplingScaleImageView>(R.id.long_pre_photoView)
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        // The scale image view loads its image on draw, so it is drawn into an offscreen canvas
        // until it reports ready.
        FakeMediaStore.waitFor { view.draw(canvas); view.isReady }
        // The expected height is left as a sum: the header, the 60 rows the pages differ by, then
        // a screen minus its header.
        assertEquals(Pages.HEADER + 60 + Pages.SCREEN - Pages.HEADER, view.sHeight)
        activity.findViewById<View>(R.id.long_pre_ok).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun longPreviewSharesTheImage() {
        val activity = long(shotFile()).get()
        activity.findViewById<View>(R.id.long_share).performClick()
        val sent = chooser(activity)!!
        assertEquals(Intent.ACTION_CHOOSER, sent.action)
        // The shared intent carries the image as a stream extra.
        assertNotNull(sent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun longPreviewEditOpensTheEditorAndKeepsTheCache() {
        appViewModel.bitmaps.value = arrayListOf(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        val controller = long(shotFile())
        controller.get().findViewById<View>(R.id.long_edit).performClick()
        val edit = shadowOf(controller.get()).nextStartedActivity
        assertEquals(EditImgActivity::class.java.name, edit.component!!.className)
        assertTrue(edit.getBooleanExtra("is_preview", false))
        // Editing puts the shot file's 60 px wide bitmap into resultBitmap for the editor's
        // preview mode.
        assertEquals(60, appViewModel.resultBitmap.value!!.width)

        controller.destroy()
        // After editing, destroying the long preview keeps the cached pages.
        assertEquals(1, appViewModel.bitmaps.value!!.size)
    }

    @Test
    fun longPreviewLeftWithoutEditingClearsTheCache() {
        appViewModel.bitmaps.value = arrayListOf(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        appViewModel.resultBitmap.value = shot
        long(shotFile()).pause().stop().destroy()
        // Leaving without editing empties the page list and clears the result bitmap.
        assertEquals(0, appViewModel.bitmaps.value!!.size)
        assertNull(appViewModel.resultBitmap.value)
    }

    @Test
    fun longPreviewDeleteAsksThenClosesOnceTheSystemDeletes() {
        val activity = long(shotFile()).get()
        activity.findViewById<View>(R.id.long_delete).performClick()
        assertEquals(app.getString(R.string.this_dialog_title), DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_title).text)
        confirm()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        // An accepted delete toasts success and closes the long preview.
        assertEquals(app.getString(R.string.del_file_sucess_txt), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
