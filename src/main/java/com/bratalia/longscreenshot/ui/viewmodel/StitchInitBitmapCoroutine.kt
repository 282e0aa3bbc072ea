/*
 * Turns a list of screenshots into pieces that, shown one under another, form one long picture.
 * For each neighbouring pair it asks StitchUtils for the overlap, trims the bottom of the upper
 * image and the top of the lower one, and records each piece's top offset and height within its
 * source as StitchBitmapData. Progress is posted after each pair, and the pieces and their data
 * are posted at the end. It runs on an IO thread, started by stitchAll.
 */
package com.bratalia.longscreenshot.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import com.bratalia.longscreenshot.bean.StitchBitmapData
import stitch.StitchUtils

internal fun StitchViewModel.initBitmap(topIndex: Int, context: Context) {
    var cutBitmap: Bitmap
    val resultList = ArrayList<Bitmap>()
    val stitchDataList = ArrayList<StitchBitmapData>()
    var i = 0
    while (i < srcBitmaps.value!!.size - 1) {
        // After the first pair the upper image is the previous lower piece, so a middle screenshot
        // is trimmed at its top in one pair and at its bottom in the next.
        cutBitmap = if (resultList.isEmpty()) srcBitmaps.value!![i] else resultList[resultList.size - 1]
        val nextBitmap: Bitmap = srcBitmaps.value!![i + 1]
        val scale = context.resources.displayMetrics.density
        // This is 16 dp in pixels, rounded. For example, density 2.75 gives 16 × 2.75 + 0.5 =
        // 44.5, so 44.
        val padding16 = (16.0f * scale + 0.5f).toInt()
        var pieces: Array<Bitmap?>? = null
        try {
            if (cutBitmap.width == nextBitmap.width) {
                // StitchUtils reads these shared settings, so they are set before each findOverlap
                // call.
                StitchUtils.topIndex = topIndex
                StitchUtils.margin = padding16
                val result = StitchUtils.findOverlap(
                    StitchUtils.computeMatchData(cutBitmap, nextBitmap),
                    cutBitmap,
                    nextBitmap
                )
                // result[0] is the height of the upper image to keep, and result[1] is the number
                // of rows cut off the top of the lower one. A result[0] of 0 or less keeps the
                // upper image whole.
                val cutH: Int = if (result[0] > 0) result[0] else cutBitmap.height
                val upperPiece = Bitmap.createBitmap(cutBitmap, 0, 0, cutBitmap.width, cutH)
                // For example, a 2400-row lower image with result[1] = 600 gives a piece made of
                // rows 600 to 2399, which is 1800 rows high.
                val h: Int = if (nextBitmap.height - result[1] > 0) nextBitmap.height - result[1] else nextBitmap.height
                val topY = result[1]
                val lowerPiece =
                    if (topY != 0) Bitmap.createBitmap(nextBitmap, 0, topY, nextBitmap.width, h) else nextBitmap
                pieces = arrayOfNulls(2)
                pieces[0] = upperPiece
                pieces[1] = lowerPiece
            } else {
                // 宽度不同时不裁剪，原样拼接
                pieces = arrayOfNulls(2)
                pieces[0] = cutBitmap
                pieces[1] = nextBitmap
            }
        } catch (e: Exception) {
        }
        // Happens only when trimming threw an exception; stitching stops there, the user is told,
        // and whatever has been built so far is posted.
        if (pieces == null) {
            errorMessage.postValue("拼接失败 请重试")
            progress.postValue(100)
            break
        }
        if (resultList.isEmpty()) {
            resultList.add(pieces[0]!!)
            stitchDataList.add(StitchBitmapData(0, pieces[0]!!.height))
        } else {
            resultList[resultList.size - 1] = pieces[0]!!
            // The previous lower piece was trimmed again, so its recorded height shrinks while its
            // top stays the same.
            stitchDataList[stitchDataList.size - 1].bottom = pieces[0]!!.height
        }
        // The top is the number of rows cut from the lower source, which is 2400 − 1800 = 600 in
        // the example above. An untrimmed piece gets 0.
        stitchDataList.add(
            StitchBitmapData(
                nextBitmap.height - pieces[1]!!.height,
                pieces[1]!!.height
            )
        )
        resultList.add(pieces[1]!!)
        // With five sources there are four pairs, so progress runs 25, 50, 75, 100.
        progress.postValue(((i + 1) / (srcBitmaps.value!!.size - 1).toDouble() * 100).toInt())
        ++i
    }
    stitchData.postValue(stitchDataList)
    resultBitmaps.postValue(resultList)
}
