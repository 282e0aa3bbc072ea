/*
 * Drives the image editor under Robolectric on generated PNGs whose left half is red and right
 * half blue, so a single pixel read tells which half survived a flip, crop or stroke. Every test
 * goes through open, which waits for the off-thread decode (or for the activity to give up) and
 * then drains the main looper, so later assertions see settled state. Touches are replayed as raw
 * MotionEvents on the editor's views, tabs are switched through the bottom navigation's selected
 * item, and saving is judged by decoding the one file that appears in FileUtils.SAVE_DIR once the
 * progress dialog has closed.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.image.DialogUtils
import com.bratalia.longscreenshot.FakeMediaStore
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import matrix.ImageMatrixHelper
import mosaic.MosaicEffect
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.FileUtils
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditImgActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /** An image whose left half is red and right half blue, written to a file. */
    private fun imageFile(width: Int = 300, height: Int = 200): String {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // With the default 300 x 200 image, width / 2 is 150, so columns 0 to 149 are red and 150
        // to 299 blue; the pixel checks at column 150 sit on the first blue column.
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < width / 2) Color.RED else Color.BLUE)
        // The size is part of the name so a test that opens several images, as the stroke-width
        // test does, writes separate files instead of overwriting one.
        val file = File(app.filesDir, "in_${width}x$height.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun open(path: String): EditImgActivity {
        val intent = Intent(app, EditImgActivity::class.java).putExtra("image_path", path)
        val activity = Robolectric.buildActivity(EditImgActivity::class.java, intent).setup().get()
        // The bitmap arrives after a background decode, so this waits until it is set or until the
        // activity is finishing, which is the outcome for a path that does not decode; waiting
        // only for the bitmap would hang that case.
        FakeMediaStore.waitFor { activity.bitmap != null || activity.isFinishing }
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun drag(view: View, vararg points: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    /** A drag across the middle of the shown image. */
    private fun strokeAcross(activity: EditImgActivity, view: View) {
        val rect = activity.mImageViewTouch.getBitmapRect()
        // The 5 px inset keeps the stroke inside the shown image, and the right end is repeated so
        // the move to that edge arrives as a MOVE before the UP at the same spot.
        drag(view, rect.left + 5 to rect.centerY(), rect.centerX() to rect.centerY(), rect.right - 5 to rect.centerY(), rect.right - 5 to rect.centerY())
    }

    private fun save(activity: EditImgActivity): Bitmap {
        activity.findViewById<TextView>(R.id.edit_save).performClick()
        // Both conditions are needed: the file can appear before the progress dialog is dismissed,
        // and single() below then fails unless exactly one file was saved.
        FakeMediaStore.waitFor { File(FileUtils.SAVE_DIR).listFiles()?.isNotEmpty() == true && DialogUtils.dialog == null }
        idle()
        return BitmapFactory.decodeFile(File(FileUtils.SAVE_DIR).listFiles()!!.single().path)
    }

    @Test
    fun opensTheImageFittedOnThePaintTab() {
        val activity = open(imageFile())
        assertEquals(300, activity.bitmap!!.width)
        assertEquals(0, activity.mode)
        assertEquals(View.VISIBLE, activity.mPaintTabView.visibility)
        val rect = activity.mImageViewTouch.getBitmapRect()
        // Fitted means the shown image spans the view's width, allowed 1 px of rounding.
        assertEquals(activity.mImageViewTouch.width.toFloat(), rect.width(), 1f)
    }

    @Test
    fun aPathThatDoesNotDecodeSaysSoAndCloses() {
        // This file is never written, so the decode fails; the editor is expected to toast the
        // wrong-image text and finish.
        val activity = open(File(app.filesDir, "missing.png").path)
        assertEquals(app.getString(R.string.string_wrong_image), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPreviewBitmapIsCappedAt1500PixelsOnItsLongerSide() {
        (app as BaseApp).getAppViewModelProvider().get(AppViewModel::class.java).resultBitmap.value =
            Bitmap.createBitmap(3000, 1000, Bitmap.Config.ARGB_8888)
        val intent = Intent(app, EditImgActivity::class.java).putExtra("image_path", "").putExtra("is_preview", true)
        val activity = Robolectric.buildActivity(EditImgActivity::class.java, intent).setup().get()
        // The longer side is 3000, so the scale is 1500 / 3000 = 0.5 and the 3000 x 1000 input
        // becomes 1500 x 500 with its aspect ratio kept.
        assertEquals(1500 to 500, activity.bitmap!!.width to activity.bitmap!!.height)
    }

    @Test
    fun strokeWidthFollowsTheImageWidth() {
        // Three sample widths pin the stroke width: 300 gives 4, 1000 gives 16 and 1400 gives 18.
        assertEquals(4f, open(imageFile(300, 200)).mPaintView.strokePaint!!.strokeWidth)
        assertEquals(16f, open(imageFile(1000, 200)).mPaintView.strokePaint!!.strokeWidth)
        assertEquals(18f, open(imageFile(1400, 200)).mPaintView.strokePaint!!.strokeWidth)
    }

    @Test
    fun paintDrawsInTheChosenColourAndUndoDropsTheLastStroke() {
        val activity = open(imageFile())
        activity.mColorGroup.check(R.id.yellow_btn)
        strokeAcross(activity, activity.mPaintView)
        assertEquals(1, activity.mPaintView.strokes.size)
        assertEquals(Color.YELLOW, activity.mPaintView.strokes[0].paint.color)
        // Pixel (150, 100) is the centre of the 300 x 200 image, which the horizontal stroke
        // through the image's middle crosses.
        assertEquals(Color.YELLOW, activity.mPaintView.paintBit!!.getPixel(150, 100))

        activity.mPaintRevokeImg.performClick()
        assertEquals(0, activity.mPaintView.strokes.size)
        // After undo the paint layer is redrawn without the stroke, so the same pixel is back to
        // 0, fully transparent.
        assertEquals(0, activity.mPaintView.paintBit!!.getPixel(150, 100))
    }

    @Test
    fun mosaicAndBlurPaintTheirEffectAndUndoDropsThePath() {
        val activity = open(imageFile())
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_mosaic
        idle()
        activity.mGroundGlass.performClick()
        strokeAcross(activity, activity.mMosaicView)
        assertTrue(activity.mMosaicView.isModified())
        val seam = activity.mMosaicView.mosaicBitmap!!.getPixel(150, 100)
        // The source at x = 150 is pure blue, so both red and blue falling strictly between 0 and
        // 255 there shows the effect mixed in colour from the red side.
        assertTrue("the blur mixes red and blue at the seam", Color.red(seam) in 1..254 && Color.blue(seam) in 1..254)

        activity.findViewById<View>(R.id.mosaic_revoke).performClick()
        assertEquals(0, activity.mMosaicView.paths.size)
        // Undo removes the only path, and the mosaic layer goes back to transparent at the same
        // spot.
        assertEquals(0, activity.mMosaicView.mosaicBitmap!!.getPixel(150, 100))
    }

    @Test
    fun saveMergesTheMosaicAndPaintLayersIntoANewJpeg() {
        val activity = open(imageFile())
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_mosaic
        idle()
        activity.mActionBase.performClick()
        strokeAcross(activity, activity.mMosaicView)
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_draw
        idle()
        activity.mColorGroup.check(R.id.green_btn)
        val rect = activity.mImageViewTouch.getBitmapRect()
        // A green horizontal stroke 10 view pixels below the image's top edge, made after
        // switching from the mosaic tab so the two layers both hold an edit.
        drag(activity.mPaintView, rect.left + 5 to rect.top + 10, rect.right - 5 to rect.top + 10, rect.right - 5 to rect.top + 10)

        val saved = save(activity)
        // The output keeps the source size rather than the on-screen size.
        assertEquals(300 to 200, saved.width to saved.height)
        // Row 9 of the saved image lies under the green stroke, so a strong green channel there
        // shows the paint layer was merged into the file.
        assertTrue(Color.green(saved.getPixel(150, 9)) > 200)
        assertEquals(app.getString(R.string.toast_save_succ), ShadowToast.getTextOfLatestToast())
        // The looper is run for a second so any delayed work after the save has run; the editor is
        // expected to still be on the draw tab it was on before saving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(R.id.sub_tab_draw, activity.mEditNavigationView.selectedItemId)
    }

    @Test
    fun aSaveThatCannotWriteSaysSo() {
        // trimEnd removes the trailing slash so the path names the directory itself; a plain file
        // there means the save cannot create its folder.
        File(FileUtils.SAVE_DIR.trimEnd('/')).apply { parentFile!!.mkdirs() }.writeText("not a folder")
        val activity = open(imageFile())
        activity.findViewById<TextView>(R.id.edit_save).performClick()
        // No file will appear, so this waits for any toast instead.
        FakeMediaStore.waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.toast_save_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cropCutsTheImageThroughTheInverseOfTheImageMatrixAndTheLayersFollow() {
        val activity = open(imageFile())
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_mosaic
        // Passing through the mosaic tab before the crop tab lets the last assertion check that
        // the mosaic cache follows the new size after the crop.
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_clip
        val rect = activity.mCropView.getCropRect()
        // The crop frame starts as the whole shown image.
        assertEquals(activity.mImageViewTouch.getBitmapRect(), rect)
        // Drags the left edge to the middle: the blue right half is kept.
        drag(activity.mCropView, rect.left to rect.centerY(), rect.centerX() to rect.centerY(), rect.centerX() to rect.centerY())

        val saved = save(activity)
        // The drag ends at the view's centre, which maps back through the inverse image matrix to
        // about column 150; 2 px of slack absorbs rounding in that mapping.
        assertEquals(150.0, saved.width.toDouble(), 2.0)
        assertEquals(200, saved.height)
        val kept = saved.getPixel(saved.width / 2, 100)
        // The kept half is blue, so the cropped image's centre has high blue and little red.
        assertTrue(Color.blue(kept) > 200 && Color.red(kept) < 50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After the crop the paint layer is sized to the cropped bitmap, about 150 x 200 here.
        assertEquals(activity.bitmap!!.width to 200, activity.mPaintView.bitmapWidthSize to activity.mPaintView.bitmapHeightSize)
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_mosaic
        assertEquals(activity.bitmap!!.width, activity.mosaicCache[MosaicEffect.MOSAIC]!!.width)
    }

    @Test
    fun theInverseMatrixUndoesTheMatrix() {
        val values = floatArrayOf(2f, 0f, 10f, 0f, 3f, 20f, 0f, 0f, 1f)
        // The matrix scales x by 2 and y by 3 and shifts by (10, 20); its inverse scales by 0.5
        // and 1/3 and shifts by -10 / 2 = -5 and -20 / 3.
        assertArrayEquals(floatArrayOf(0.5f, 0f, -5f, 0f, 1 / 3f, -20 / 3f, 0f, 0f, 1f), ImageMatrixHelper(values).inverse().values, 1e-5f)
    }

    @Test
    fun flipsAndRotationsBuildOnTheLastResult() {
        val activity = open(imageFile())
        activity.mEditNavigationView.selectedItemId = R.id.sub_tab_rotate
        activity.mLeftOrRight.performClick()
        // The horizontal flip moves the blue right half to the left, so (0, 0) turns from red to
        // blue.
        assertEquals(Color.BLUE, activity.bitmap!!.getPixel(0, 0))
        activity.mTopOrBottom.performClick()
        // The vertical flip keeps columns in place, so the bottom-left pixel stays blue; from the
        // original image it would be red, which shows the flip works on the already flipped
        // result.
        assertEquals(Color.BLUE, activity.bitmap!!.getPixel(0, 199))
        activity.mTurnLeft.performClick()
        // A quarter turn swaps the sides: 300 x 200 becomes 200 x 300.
        assertEquals(200 to 300, activity.bitmap!!.width to activity.bitmap!!.height)
        // Turning left puts the old right column on top, and after the flip that column is red.
        assertEquals(Color.RED, activity.bitmap!!.getPixel(100, 0))
        activity.mTurnRight.performClick()
        // Two right turns after one left leave one net right turn from the flipped image, keeping
        // 200 x 300.
        activity.mTurnRight.performClick()
        assertEquals(200 to 300, activity.bitmap!!.width to activity.bitmap!!.height)
        // Turning right puts the old left column on top, which after the flip is blue.
        assertEquals(Color.BLUE, activity.bitmap!!.getPixel(100, 0))
    }

    @Test
    fun backLeavesAtOnceWhenNothingChanged() {
        val activity = open(imageFile())
        // With no edits the back key finishes at once, with no dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backAfterAnEditAsksAndCancelLeavesWithoutSaving() {
        val activity = open(imageFile())
        strokeAcross(activity, activity.mPaintView)
        // A stroke counts as an edit, so back shows the save question instead of finishing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val dialog = DialogUtils.dialog!!
        assertEquals(app.getString(R.string.issave), dialog.findViewById<TextView>(R.id.dialog_message).text)
        assertTrue(!activity.isFinishing)

        dialog.findViewById<TextView>(R.id.dialog_cancel).performClick()
        assertTrue(activity.isFinishing)
        // The check passes whether the save folder is missing (null) or empty.
        assertNotEquals(true, File(FileUtils.SAVE_DIR).listFiles()?.isNotEmpty())
    }

    @Test
    fun backAfterAnEditAndConfirmSaves() {
        val activity = open(imageFile())
        strokeAcross(activity, activity.mPaintView)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        DialogUtils.dialog!!.findViewById<TextView>(R.id.dialog_confirm).performClick()
        // Same wait as in save: a file exists and the dialog is gone.
        FakeMediaStore.waitFor { File(FileUtils.SAVE_DIR).listFiles()?.isNotEmpty() == true && DialogUtils.dialog == null }
        idle()
        assertEquals(app.getString(R.string.toast_save_succ), ShadowToast.getTextOfLatestToast())
    }
}
