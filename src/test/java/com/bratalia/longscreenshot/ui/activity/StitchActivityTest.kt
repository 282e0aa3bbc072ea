/*
 * Covers the stitch screen end to end: screenshots put in the app-wide AppViewModel's bitmaps list
 * are cut into pieces, listed, reordered, deleted, trimmed on a separate screen, saved as one JPEG
 * or discarded. start follows the capture path, filling the shared list before building the
 * activity with the top_index extra and then waiting until resultBitmaps is published and the
 * adapter count matches. The top and bottom pairs in stitchData tell which rows of each screenshot
 * are kept, and most tests compare them or the piece heights with fixed values. Trim tests give
 * the trim activity the intent the stitch screen started and feed its result back through
 * receiveResult.
 */
package com.bratalia.longscreenshot.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.image.BitmapUtils
import app.image.DialogUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.FakeMediaStore
import com.bratalia.longscreenshot.adapter.ItemTouchHelperCallback
import com.bratalia.longscreenshot.adapter.StitchAdapter
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.bean.StitchBitmapData
import com.bratalia.longscreenshot.ui.view.stitch.TrimBottomView
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stitch.Pages
import utils.FileUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StitchActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Taken from the application's provider, so the test and every activity share one instance;
     * writing bitmaps here is how screenshots reach the stitch screen.
     */
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)

    /** Starts the stitch screen on [shots] as the capture does, and waits for the pieces. */
    private fun start(vararg shots: Bitmap): StitchActivity {
        appViewModel.bitmaps.value = arrayListOf(*shots)
        val intent = Intent(app, StitchActivity::class.java).putExtra("top_index", Pages.HEADER)
        val activity = Robolectric.buildActivity(StitchActivity::class.java, intent).setup().get()
        // setup returns before the pieces exist, so the wait holds until both the pieces and an
        // adapter count equal to the number of screenshots are in place.
        FakeMediaStore.waitFor { activity.viewModel.resultBitmaps.value != null && list(activity).adapter?.itemCount == shots.size }
        return activity
    }

    /**
     * The list is child 1 of the root layout; a change in the layout's child order breaks this
     * cast.
     */
    private fun list(activity: StitchActivity) = (activity.binding.root as ViewGroup).getChildAt(1) as RecyclerView

    private fun holder(activity: StitchActivity, position: Int): StitchAdapter.StitchViewHolder {
        val recycler = list(activity)
        // measure(0, 0) passes unspecified specs, and a 100000-pixel-tall layout gives every item
        // a bound holder; at a normal height, items off screen would have none and the cast would
        // fail on null.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 100000)
        return recycler.findViewHolderForAdapterPosition(position) as StitchAdapter.StitchViewHolder
    }

    private fun pieces(activity: StitchActivity) = activity.viewModel.resultBitmaps.value!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun stitchCutsTheRepeatedRowsAndHeaderOnce() {
        val activity = start(Pages.screen(0), Pages.screen(60))

        // The expected height counts the header once, the 60 rows the second screen is scrolled
        // by, and the rest of one screen below its header; each row must then be header content
        // above HEADER and continuous page content below it.
        val joined = pieces(activity).reduce { a, b -> BitmapUtils.appendVertically(a, b) }
        assertEquals(Pages.HEADER + 60 + Pages.SCREEN - Pages.HEADER, joined.height)
        for (y in 0 until joined.height) {
            val expected = if (y < Pages.HEADER) Pages.headerRow(y) else Pages.pageRow(y - Pages.HEADER)
            assertEquals("row $y", expected, joined.getPixel(5, y))
        }
        // The first screen keeps rows 0 to 80 and the second rows 20 to 100, the 20 skipped being
        // its repeated header.
        assertEquals(listOf(0 to 80, 20 to 100), activity.viewModel.stitchData.value!!.map { it.top to it.bottom })
    }

    @Test
    fun aReusedScreenStitchesWithTheNewIntentsTopOffset() {
        // This first launch has no top_index extra; its stitchData is kept so the result of the
        // new intent can be told apart.
        appViewModel.bitmaps.value = arrayListOf(Pages.screen(0), Pages.screen(60))
        val controller = Robolectric.buildActivity(StitchActivity::class.java, Intent(app, StitchActivity::class.java)).setup()
        val viewModel = controller.get().viewModel
        FakeMediaStore.waitFor { viewModel.stitchData.value != null }
        val first = viewModel.stitchData.value

        appViewModel.bitmaps.value = arrayListOf(Pages.screen(0), Pages.screen(60))
        controller.newIntent(Intent(app, StitchActivity::class.java).putExtra("top_index", Pages.HEADER))
        // !== compares identity, so the wait ends only once a new list is published.
        FakeMediaStore.waitFor { viewModel.stitchData.value !== first }
        // The rows match a fresh start with top_index, so the reused screen stitches with the new
        // intent's extra, not the first one's.
        assertEquals(listOf(0 to 80, 20 to 100), viewModel.stitchData.value!!.map { it.top to it.bottom })
    }

    @Test
    fun screensWithoutOverlapOrOfOtherWidthsAreAppendedWhole() {
        // Same height but 30 pixels wide; together with the 150-row scroll between the first two,
        // no screen is cut and each piece keeps all 120 rows.
        val narrow = Bitmap.createScaledBitmap(Pages.screen(300), 30, Pages.SCREEN, false)
        val activity = start(Pages.screen(0), Pages.screen(150), narrow)

        assertEquals(listOf(120, 120, 120), pieces(activity).map { it.height })
    }

    @Test
    fun deleteRemovesAPieceButKeepsTwo() {
        val activity = start(Pages.screen(0), Pages.screen(60), Pages.screen(120))
        // Captured before the deletes; its size drops to 2, so the view model changes this same
        // list in place.
        val sources = activity.viewModel.srcBitmaps.value!!

        holder(activity, 1).binding.removeIcon.performClick()
        idle()
        assertEquals(2, list(activity).adapter!!.itemCount)
        assertEquals(2, sources.size)

        // With two left the removal is refused: the count stays 2 and the minimum-count toast is
        // shown.
        holder(activity, 1).binding.removeIcon.performClick()
        idle()
        assertEquals(2, list(activity).adapter!!.itemCount)
        assertEquals("至少两张图片才能拼接", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun draggingAPieceMovesItsSourceAndStitchDataAlong() {
        val first = Pages.screen(0)
        val second = Pages.screen(60)
        val activity = start(first, second)
        val data = activity.viewModel.stitchData.value!!.toList()
        val recycler = list(activity)

        // Calls onMove directly, as ItemTouchHelper would during a drag, swapping positions 0 and
        // 1.
        ItemTouchHelperCallback(recycler.adapter as StitchAdapter).onMove(recycler, holder(activity, 0), holder(activity, 1))

        // The swap must reach the shared bitmaps list, stitchData and the adapter, where the
        // 80-row piece now sits at position 1.
        assertSame(second, appViewModel.bitmaps.value!![0])
        assertEquals(listOf(data[1], data[0]), activity.viewModel.stitchData.value!!)
        assertEquals(80, ((recycler.adapter as StitchAdapter).dataList[1] as Bitmap).height)
    }

    @Test
    fun trimmingTheSeamReturnsTheDraggedRowsAndRecutsThePieces() {
        val activity = start(Pages.screen(0), Pages.screen(60))
        // The check icon on item 1 opens the trim screen for a result, on the seam above the
        // second piece.
        holder(activity, 1).binding.checkIcon.performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(155, request.requestCode)

        val trim = Robolectric.buildActivity(StitchTrimActivity::class.java, request.intent).setup().get()
        idle()
        val bottom = trim.binding.bottomView
        val time = SystemClock.uptimeMillis()
        // Down at y 50 and a move to y 40 drag the lower image up by 10 pixels; tapping the title
        // confirms.
        bottom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 50f, 0))
        bottom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5f, 40f, 0))
        trim.binding.titleText.performClick()
        val result = shadowOf(trim).resultIntent
        val rows = result.getParcelableArrayListExtra<StitchBitmapData>("image_adjustment_request")!!
        // The drag turns the second pair from 20 to 100 into 30 to 90; once the result comes back,
        // the pieces are recut to 80 and 90 rows tall.
        assertEquals(listOf(0 to 80, 30 to 90), rows.map { it.top to it.bottom })
        assertTrue(trim.isFinishing)

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        assertEquals(listOf(80, 90), pieces(activity).map { it.height })
    }

    /** Opens the trim screen on the seam above the second piece of two, and returns the rows it confirms after [drag]. */
    private fun trimmedRows(drag: (TrimBottomView) -> Unit): List<Pair<Int, Int>> {
        val activity = start(Pages.screen(0), Pages.screen(60))
        holder(activity, 1).binding.checkIcon.performClick()
        val trim = Robolectric.buildActivity(StitchTrimActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        idle()
        drag(trim.binding.bottomView)
        trim.binding.titleText.performClick()
        val rows = shadowOf(trim).resultIntent.getParcelableArrayListExtra<StitchBitmapData>("image_adjustment_request")!!
        return rows.map { it.top to it.bottom }
    }

    @Test
    fun trimConfirmedUntouchedKeepsTheRows() {
        // A confirm with no drag sends back the same rows the stitch made.
        assertEquals(listOf(0 to 80, 20 to 100), trimmedRows { })
    }

    @Test
    fun theLowerImageDraggedPastItsHeightStopsThereAndComesBack() {
        val rows = trimmedRows { bottom ->
            val time = SystemClock.uptimeMillis()
            // The finger goes 300 pixels up, then 100 back down; the unchanged rows expected here
            // mean the drag stops at the image's height and the way back undoes it.
            bottom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5f, 300f, 0))
            bottom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5f, 0f, 0))
            bottom.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5f, 100f, 0))
        }
        assertEquals(listOf(0 to 80, 20 to 100), rows)
    }

    @Test
    fun saveWritesOneJpegOfAllPiecesAndCloses() {
        val activity = start(Pages.screen(0), Pages.screen(60), Pages.screen(150))
        activity.findViewById<TextView>(R.id.preview_result_tv).performClick()
        // saveProgress at 100 marks the end of the write; two more seconds of clock let the
        // delayed close run.
        FakeMediaStore.waitFor { activity.viewModel.saveProgress.value == 100 }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        // single fails on an empty folder or on more than one file, so exactly one image is
        // written for all the pieces.
        val saved = File(FileUtils.SAVE_DIR).listFiles()!!.single()
        // inJustDecodeBounds reads only the size, so the height is checked without decoding the
        // pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(saved.path, bounds)
        assertEquals(pieces(activity).sumOf { it.height }, bounds.outHeight)
        assertTrue(saved.name.endsWith(".jpg"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedSaveTellsTheUserAndStays() {
        // A plain file sits where the save folder should be, so the save cannot write into it;
        // trimEnd drops any trailing slash so the file takes the folder's own path.
        File(FileUtils.SAVE_DIR.trimEnd('/')).apply { parentFile!!.mkdirs() }.writeText("not a folder")
        val activity = start(Pages.screen(0), Pages.screen(60))
        activity.findViewById<TextView>(R.id.preview_result_tv).performClick()
        // The failure shows up as errorMessage; after idling, the toast is shown and the screen
        // stays open.
        FakeMediaStore.waitFor { activity.viewModel.errorMessage.value != null }
        idle()

        assertEquals("保存失败 请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun backAsksBeforeDiscarding() {
        val activity = start(Pages.screen(0), Pages.screen(60))
        // Back does not close the screen at once but opens the DialogUtils dialog; only its
        // confirm button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = DialogUtils.dialog!!
        assertEquals("是否确定放弃编辑？", dialog.findViewById<TextView>(R.id.dialog_message).text)
        assertTrue(!activity.isFinishing)

        dialog.findViewById<TextView>(R.id.dialog_confirm).performClick()
        assertTrue(activity.isFinishing)
        assertNotNull(activity)
    }
}
