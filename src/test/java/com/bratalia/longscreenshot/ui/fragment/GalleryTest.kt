/*
 * Covers the gallery tab, the full-screen picture pager and the image picker that feeds the stitch
 * screen, all reading pictures through a FakeMediaStore installed before each test. picture writes
 * a real PNG into files/Pictures and registers it with a chosen MIME type and size, while
 * rowWithoutPath adds a row naming no file, so tests can mix entries that should and should not be
 * listed. Storage permission is granted through the application shadow only in tests that need it.
 * The shared AppViewModel carries scan results, the loading flag and picked bitmaps between
 * screens. The tests expect every list newest first, so the last picture added sits at position 0.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.image.DialogUtils
import app.image.PermissionUtils
import com.bratalia.longscreenshot.FakeMediaStore
import com.bratalia.longscreenshot.FakeMediaStore.Companion.add
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.select.ImageSelectActivity
import com.bratalia.longscreenshot.ui.activity.EditImgActivity
import com.bratalia.longscreenshot.ui.activity.GalleryActivity
import com.bratalia.longscreenshot.ui.activity.MainActivity
import com.bratalia.longscreenshot.ui.activity.StitchActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import popup.PopupHelper
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val appViewModel = (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java)
    /**
     * Set afresh in setUp for each test, since picture and rowWithoutPath both write to it.
     */
    private lateinit var store: FakeMediaStore
    private val dir = File(app.filesDir, "Pictures")

    @Before
    fun setUp() {
        store = FakeMediaStore.install()
    }

    /** A real picture file, [width] x [height], added to the media store. */
    private fun picture(name: String, width: Int = 60, height: Int = 90, mime: String = "image/png") = File(dir, name).also { file ->
        file.parentFile!!.mkdirs()
        // The MIME type given to the store is independent of these PNG bytes, so a row can claim
        // another type than its content.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        store.add(file, mime, width, height, write = false)
    }

    /** A media store row that names no file, newest of all so the scans read it first. */
    private fun rowWithoutPath() = store.insert(Uri.parse("content://media/external/file"),
        ContentValues().apply { put("mime_type", "image/png"); put("_size", 16); put("media_type", 1) })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Grants each storage permission on the application shadow, so the app's permission checks
     * pass.
     */
    private fun grant() = shadowOf(app).grantPermissions(*PermissionUtils.storagePermissions)

    /** The gallery tab of the main screen. */
    private fun galleryTab(): GalleryFragment {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page 1 of the main pager holds the gallery fragment; the wait ends once the loading flag
        // is not true, which also covers it never having been set.
        main.binding.viewPager.currentItem = 1
        idle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<GalleryFragment>().single()
        FakeMediaStore.waitFor { appViewModel.loadingChange.showDialog.value != true }
        idle()
        return fragment
    }

    /**
     * Child 1 of the fragment's root is the refresh layout, and its child 0 is the grid.
     */
    private fun grid(fragment: GalleryFragment) =
        ((fragment.requireView() as android.view.ViewGroup).getChildAt(1) as SwipeRefreshLayout).getChildAt(0) as RecyclerView

    private fun shown(fragment: GalleryFragment): RecyclerView = grid(fragment).apply {
        // Exact 320 by 2000 specs, so holders exist before findViewHolderForAdapterPosition is
        // called.
        measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 320, 2000)
    }

    @Test
    fun withoutPermissionTheTabShowsTheHintWhichAsksForIt() {
        val fragment = galleryTab()
        // Without permission the hint layout shows; tapping its text opens the permission popup,
        // and the popup's confirm must ask for exactly the storage permissions.
        assertEquals(View.VISIBLE, fragment.mDatabind.emptyLayout.visibility)

        fragment.mDatabind.emptyText.performClick()
        val popup = PopupHelper.getInstance().popupWindow!!
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.popup_permission_confirm).performClick()
        val asked = shadowOf(fragment.requireActivity()).lastRequestedPermission
        assertEquals(PermissionUtils.storagePermissions.toList(), asked.requestedPermissions.toList())
    }

    @Test
    fun withPermissionTheTabListsTheScreenshotsAndMarksLongOnes() {
        grant()
        picture("a.png")
        picture("long.png", 60, 300)
        // Three rows are stored but the grid must hold two, the row naming no file being left out.
        rowWithoutPath()
        val fragment = galleryTab()
        assertEquals(View.GONE, fragment.mDatabind.emptyLayout.visibility)
        val grid = shown(fragment)
        assertEquals(2, grid.adapter!!.itemCount)
        // Position 0 is long.png, the newest; child 1 of its cell is the long-picture badge,
        // visible for a 60 by 300 picture.
        val badge = (grid.findViewHolderForAdapterPosition(0)!!.itemView as android.view.ViewGroup).getChildAt(1)
        assertEquals(View.VISIBLE, badge.visibility)
    }

    @Test
    fun withNoScreenshotsTheTabShowsTheEmptyView() {
        grant()
        val fragment = galleryTab()
        // Child 2 of the root is the empty view, shown when the granted scan finds nothing.
        val empty = (fragment.requireView() as android.view.ViewGroup).getChildAt(2)
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun pullToRefreshScansAgainAndTheSpinnerFollowsTheScan() {
        grant()
        picture("a.png")
        val fragment = galleryTab()
        val refresh = (fragment.requireView() as android.view.ViewGroup).getChildAt(1) as SwipeRefreshLayout
        // b.png arrives only after the first scan, so the grid can reach two items only by
        // scanning again.
        picture("b.png")
        refresh.isRefreshing = true
        // The listener is private, so it is read by reflection and called directly in place of a
        // pull gesture; isRefreshing is set first, as the gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // Waits for both the second image and the loading flag turning false; the spinner must be
        // off afterwards.
        FakeMediaStore.waitFor { appViewModel.images.value?.size == 2 && appViewModel.loadingChange.showDialog.value == false }
        idle()
        assertEquals(2, shown(fragment).adapter!!.itemCount)
        assertTrue(!refresh.isRefreshing)
    }

    @Test
    fun tappingACellOpensThePagerOnThatPicture() {
        grant()
        picture("a.png")
        picture("b.png")
        val fragment = galleryTab()
        // Newest first puts a.png at position 1, and its name reaches the pager as
        // gallery_select_name.
        shown(fragment).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, open.component!!.className)
        assertEquals("a.png", open.getStringExtra("gallery_select_name"))
    }

    private fun pager(select: String): GalleryActivity {
        // Loads the images straight into the shared view model, then opens the pager on the name
        // given as select.
        appViewModel.getImg(app)
        FakeMediaStore.waitFor { appViewModel.loadingChange.showDialog.value == false && appViewModel.images.value != null }
        idle()
        return Robolectric.buildActivity(GalleryActivity::class.java,
            Intent(app, GalleryActivity::class.java).putExtra("gallery_select_name", select)).setup().get()
    }

    @Test
    fun thePagerShowsTheChosenPictureAndItsIndexAndSwipes() {
        picture("a.png")
        picture("b.png")
        picture("c.png")
        val activity = pager("b.png")
        // Newest first gives c, b, a, so b is 2 of 3; page 2 is a.png, whose path the edit screen
        // receives.
        assertEquals("2/3", activity.binding.indexText.text)
        activity.binding.viewPager.currentItem = 2
        assertEquals("3/3", activity.binding.indexText.text)

        activity.binding.mEditView.performClick()
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(EditImgActivity::class.java.name, edit.component!!.className)
        assertEquals(File(dir, "a.png").path, edit.getStringExtra("image_path"))
    }

    @Test
    fun thePagerSharesThePicture() {
        picture("a.png")
        val activity = pager("a.png")
        activity.binding.mShareView.performClick()
        var sent: Intent? = null
        // The chooser may start after the click returns, so the wait keeps the first started
        // intent in sent.
        FakeMediaStore.waitFor { shadowOf(app).nextStartedActivity?.also { sent = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, sent!!.action)
    }

    @Test
    fun deletingThePagersLastPictureMovesBackAndDeletingTheOnlyOneCloses() {
        picture("a.png")
        picture("b.png")
        val activity = pager("a.png")
        // Newest first gives b, a, so a is 2 of 2.
        assertEquals("2/2", activity.binding.indexText.text)
        // Each delete taps delete, confirms the dialog, then answers with RESULT_OK the request
        // the pager started for a result.
        fun delete() {
            activity.binding.mDeleteView.performClick()
            DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        }
        delete()
        // Deleting the last page moves the pager back to what is now 1 of 1; deleting the only one
        // shows the no-picture toast and closes.
        assertEquals("1/1", activity.binding.indexText.text)
        assertEquals(1, activity.binding.viewPager.adapter!!.count)
        delete()
        assertEquals(app.getString(R.string.there_is_no_picture), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aGifHidesThePagersActions() {
        picture("a.png")
        // Registered as JPEG with PNG bytes, only its .gif name marks it, yet its page must hide
        // the actions; a.png's page shows them again.
        picture("anim.gif", mime = "image/jpeg")
        val activity = pager("anim.gif")
        assertEquals(View.INVISIBLE, activity.binding.imageActions.visibility)
        activity.binding.viewPager.currentItem = 1
        assertEquals(View.VISIBLE, activity.binding.imageActions.visibility)
    }

    private fun picker(): ImageSelectActivity {
        val fragment = galleryTab()
        // The card opens the picker; 600 ms of clock runs its delayed start, then the wait ends on
        // either listed items or the visible empty text.
        fragment.mDatabind.card.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(ImageSelectActivity::class.java.name, open.component!!.className)
        val activity = Robolectric.buildActivity(ImageSelectActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        FakeMediaStore.waitFor { (activity.adapter?.itemCount ?: 0) > 0 || activity.emptyText.visibility == View.VISIBLE }
        return activity
    }

    private fun cell(activity: ImageSelectActivity, position: Int): View {
        // The same exact layout as shown, so the cell's holder exists before it is clicked.
        activity.recyclerView!!.apply {
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 320, 2000)
        }
        return activity.recyclerView!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun pickingImagesListsStillImagesOnlyAndOpensTheStitchScreenOnTheDecodedPicks() {
        grant()
        picture("a.png")
        picture("b.png", 80, 120)
        picture("anim.gif", mime = "image/gif")
        picture("pic.webp", mime = "image/webp")
        picture("tall.png", 60, 400)
        // gone.png is registered but never written to disk.
        store.add(File(dir, "gone.png"), "image/png", write = false)
        rowWithoutPath()
        val activity = picker()
        // Of seven rows only b.png and a.png are listed: the GIF, the WebP, the 60 by 400 picture,
        // the missing file and the path-less row are left out.
        assertEquals(listOf("b.png", "a.png"), activity.adapter!!.currentList.map { it.displayName })

        cell(activity, 0).performClick()
        cell(activity, 1).performClick()
        // Picks are numbered in tap order, so the second tap shows 2.
        assertEquals("2", cell(activity, 1).findViewById<TextView>(R.id.tv_order).text)
        activity.okText.performClick()
        FakeMediaStore.waitFor { appViewModel.bitmaps.value?.size == 2 }
        idle()
        // Picks are decoded in pick order, b.png at 80 wide then a.png at 60, and the stitch
        // screen is started on them.
        assertEquals(listOf(80, 60), appViewModel.bitmaps.value!!.map { it.width })
        assertEquals(StitchActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun thePickerWantsAtLeastTwoAndTakesAtMostFifteen() {
        grant()
        for (i in 0 until 16) picture("p$i.png")
        val activity = picker()
        cell(activity, 0).performClick()
        // A single pick is too few: the toast shows and the picker stays open.
        activity.okText.performClick()
        assertEquals("至少选择2个", ShadowToast.getTextOfLatestToast())
        assertTrue(!activity.isFinishing)

        // Tapping the 15 others after the first makes 16 picks attempted, but only 15 are kept.
        for (i in 1 until 16) cell(activity, i).performClick()
        assertEquals(15, activity.adapter!!.selectedData.size)
        assertNotNull(activity)
    }
}
