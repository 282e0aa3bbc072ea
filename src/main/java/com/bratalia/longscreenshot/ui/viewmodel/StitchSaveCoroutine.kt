/*
 * Joins the stitched pieces top to bottom into one bitmap and writes it as a JPEG to path, posting
 * progress along the way. Any failure posts an error message.
 */
package com.bratalia.longscreenshot.ui.viewmodel

import android.graphics.Bitmap
import app.image.BitmapUtils
import utils.FileUtils.SAVE_DIR
import utils.FileUtils.ensureDirectory

fun StitchViewModel.saveBitmap(path: String) {
    // With no pieces nothing is posted.
    if (resultBitmaps.value.isNullOrEmpty()) return
    try {
        // 拼接生成要保存的长图Bitmap
        var bitmap: Bitmap? = BitmapUtils.appendVertically(resultBitmaps.value!![0], resultBitmaps.value!![1])
        // With four pieces, progress reads 25, then 50 and 75, then 100 once the file is written.
        saveProgress.postValue(((1 / resultBitmaps.value!!.size.toDouble()) * 100).toInt())
        for (index in 2 until resultBitmaps.value!!.size) {
            bitmap = BitmapUtils.appendVertically(bitmap!!, resultBitmaps.value!![index])
            saveProgress.postValue(((index / resultBitmaps.value!!.size.toDouble()) * 100).toInt())
        }

        ensureDirectory(SAVE_DIR)
        // check turns a false result into an exception, which the catch reports.
        check(BitmapUtils.saveCompressed(bitmap!!, path, Bitmap.CompressFormat.JPEG))
        saveProgress.postValue(100)
    } catch (e: Exception) {
        errorMessage.postValue("保存失败 请重试")
    }
}
