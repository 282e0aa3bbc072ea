/*
 * Handles the editing toolbar of EditImgActivity, with one listener per button chosen by actionId.
 * Codes 0 and 1 route to back handling and saving, 2 and 3 switch the mosaic brush effect, 4 and 5
 * undo the last mosaic path or paint stroke, and 6 onwards flip or rotate activity.bitmap. All
 * state is read and written through the activity, so its views and bitmap must be set up before
 * any button is clicked.
 */
package com.bratalia.longscreenshot.ui.activity

import android.graphics.Bitmap
import android.graphics.Matrix
import android.view.View
import image.BitmapFlipper
import mosaic.MosaicEffect

class EditToolClickListener(val activity: EditImgActivity, val actionId: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                activity.handleBack()
            }
            1 -> {
                activity.showSavingDialog()
                // Saving clears the unsaved-changes flag that the transform branches below set.
                activity.isChanged = false
            }
            2 -> {
                activity.mMosaicView.setMosaicEffect(MosaicEffect.MOSAIC)
                // Only the selected effect's icon is tinted, so the two icons act as a toggle
                // pair.
                activity.tintIcon(activity.mosaicActionBaseImg, true)
                activity.tintIcon(activity.groundGlassImg, false)
            }
            3 -> {
                activity.mMosaicView.setMosaicEffect(MosaicEffect.BLUR)
                activity.tintIcon(activity.mosaicActionBaseImg, false)
                activity.tintIcon(activity.groundGlassImg, true)
            }
            4 -> {
                activity.mMosaicView.apply {
                    // With no paths the click does nothing; otherwise the newest path is dropped
                    // and the mosaic bitmap is rebuilt from the rest.
                    if (paths.size > 0) {
                        // remove最后一个
                        paths.removeAt(paths.size - 1)
                        updateBitmap()
                        invalidate()
                    }
                }
            }
            5 -> {
                activity.mPaintView.apply {
                    if (strokes.isNotEmpty()) {
                        strokes.removeAt(strokes.size - 1)
                        // 清空bitmap位图，重新全部绘制
                        resetBitmap()

                        // 這裡需要重繪所有的筆畫到新的bitmap就可以了
                        val canvas = bitmapCanvas

                        // Replaying the remaining strokes in their stored order keeps their
                        // overlap as drawn; with three strokes, for example, undo clears the
                        // bitmap and redraws strokes one and two.
                        for (stroke in strokes) {
                            canvas!!.drawPath(stroke.path, stroke.paint)
                        }
                        invalidate()
                    }
                }
            }
            6 -> {
                // Flip, mirror and rotate replace bitmap itself, so each press builds on
                // the result of the previous one.
                activity.isChanged = true
                // Exactly one of the four transform icons is tinted, marking the last transform
                // applied.
                activity.tintIcon(activity.leftRightImg, true)
                activity.tintIcon(activity.topBottomImg, false)
                activity.tintIcon(activity.turnLeftImg, false)
                activity.tintIcon(activity.turnRightImg, false)
                val flipped = BitmapFlipper.flip(activity.bitmap!!, true)
                activity.bitmap = flipped
                activity.mImageViewTouch.setImageBitmap(flipped)
            }
            7 -> {
                activity.isChanged = true
                activity.tintIcon(activity.leftRightImg, false)
                activity.tintIcon(activity.topBottomImg, true)
                activity.tintIcon(activity.turnLeftImg, false)
                activity.tintIcon(activity.turnRightImg, false)
                val flipped = BitmapFlipper.flip(activity.bitmap!!, false)
                activity.bitmap = flipped
                activity.mImageViewTouch.setImageBitmap(flipped)
            }
            8 -> {
                activity.isChanged = true
                activity.tintIcon(activity.leftRightImg, false)
                activity.tintIcon(activity.topBottomImg, false)
                activity.tintIcon(activity.turnLeftImg, true)
                activity.tintIcon(activity.turnRightImg, false)
                val bitmap = activity.bitmap!!
                val matrix = Matrix()
                matrix.setRotate(-90f)
                // Rotating by -90 degrees turns the image counterclockwise and swaps its sides, so
                // a 1080x5000 bitmap becomes 5000x1080; filtering is on to smooth the resampled
                // pixels.
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                activity.bitmap = rotated
                activity.mImageViewTouch.setImageBitmap(rotated)
            }
            else -> {
                // This branch serves actionId 9 and any other unlisted value, rotating 90 degrees
                // clockwise.
                activity.isChanged = true
                activity.tintIcon(activity.leftRightImg, false)
                activity.tintIcon(activity.topBottomImg, false)
                activity.tintIcon(activity.turnLeftImg, false)
                activity.tintIcon(activity.turnRightImg, true)
                val bitmap = activity.bitmap!!
                val matrix = Matrix()
                matrix.setRotate(90f)
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                activity.bitmap = rotated
                activity.mImageViewTouch.setImageBitmap(rotated)
            }
        }
    }
}
