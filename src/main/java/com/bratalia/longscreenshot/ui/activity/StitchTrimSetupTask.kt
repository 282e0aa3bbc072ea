/*
 * Fills the two preview views of StitchTrimActivity from a pair of bitmaps in the view model, then
 * wires the title to confirm the trim. indexes picks the top and bottom bitmaps, and the first two
 * entries of bitmapDataList give each one's top and bottom values. The top view's indexTop uses
 * its height, so this only makes sense once that view has been laid out.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.bratalia.longscreenshot.bean.StitchBitmapData

class StitchTrimSetupTask(
    val indexes: IntArray?,
    val bitmapDataList: ArrayList<StitchBitmapData>?,
    val activity: StitchTrimActivity
) : Runnable {
    override fun run() {
        // Missing inputs or an empty bitmap list close the screen. Otherwise indexes needs two
        // valid positions in the list.
        if (indexes == null || bitmapDataList == null || 
            activity.appViewModel.bitmaps.value.isNullOrEmpty()
        ) {
            activity.finish()
            return
        }
        val topBitmap = activity.appViewModel.bitmaps.value!![indexes[0]]
        val bottomBitmap = activity.appViewModel.bitmaps.value!![indexes[1]]
        
        val topView = activity.binding.topView
        with(topView) {
            bitmap = topBitmap
            topInset = bitmapDataList[0].top
            // For example, height 1000, bottom 100 and top 50 give an indexTop of 850.
            indexTop = this.height - bitmapDataList[0].bottom - bitmapDataList[0].top
            val screenWidth = Point().apply {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay.getSize(this)
            }.x
            // A bitmap wider than the screen starts at x 0, and a narrower one is centred. A 720
            // wide bitmap on a 1080 wide screen gets an indexLeft of 180.
            indexLeft = if (topBitmap.width > screenWidth) {
                0
            } else {
                (screenWidth / 2 - topBitmap.width / 2)
            }
            invalidate()
        }
        
        val bottomView = activity.binding.bottomView
        with(bottomView) {
            bitmap = bottomBitmap
            // The bottom view swaps the fields: its top value becomes bottomInset and its bottom
            // value becomes topInset.
            bottomInset = bitmapDataList[1].top
            topInset = bitmapDataList[1].bottom
            // Shifts the image up by its trimmed top, so top 50 shifts it up by 50.
            indexTop = if (bitmapDataList[1].top == 0) 0 else
                -bitmapDataList[1].top
            val screenWidth = Point().apply {
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                    .defaultDisplay.getSize(this)
            }.x
            indexLeft = if (bottomBitmap.width > screenWidth) {
                0
            } else {
                (screenWidth / 2 - bottomBitmap.width / 2)
            }
            invalidate()
        }
        
        // This is set last, so the confirm listener is attached only after both previews are
        // filled.
        activity.binding.titleText.setOnClickListener(
            TrimConfirmListener(bitmapDataList, activity)
        )
    }
}
