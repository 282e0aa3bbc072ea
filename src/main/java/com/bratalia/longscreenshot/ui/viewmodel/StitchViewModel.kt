package com.bratalia.longscreenshot.ui.viewmodel

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.bean.StitchBitmapData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.FileUtils

class StitchViewModel : BaseViewModel() {

    val srcBitmaps = MutableLiveData<ArrayList<Bitmap>>()

    val resultBitmaps = MutableLiveData<ArrayList<Bitmap>>()

    /**
     * Holds one entry per result bitmap, giving the rows of the source image each piece keeps.
     */
    val stitchData = MutableLiveData<ArrayList<StitchBitmapData>>()

    val progress = MutableLiveData<Int>()

    val saveProgress = MutableLiveData<Int>()

    val errorMessage = MutableLiveData<String>()

    /** Stitches [list], which stays the very list the pieces are cut from, off the main thread. */
    fun stitchAll(list: ArrayList<Bitmap>, context: Context, topIndex: Int) {
        srcBitmaps.value = list
        viewModelScope.launch(Dispatchers.IO) { initBitmap(topIndex, context) }
    }

    fun deleteBitmap(position: Int) {
        srcBitmaps.value!!.removeAt(position)
        stitchData.value!!.removeAt(position)
        resultBitmaps.value = resultBitmaps.value!!.apply { removeAt(position) }
    }

    /** Cuts piece [index] anew from its source with the rows of [data], kept inside the source. */
    fun updateSpecificBitmap(index: Int, data: StitchBitmapData) {
        val source = srcBitmaps.value!![index]
        data.top = data.top.coerceIn(0, source.height - 1)
        data.bottom = data.bottom.coerceIn(1, source.height - data.top)
        stitchData.value!![index] = data
        resultBitmaps.value!![index] = Bitmap.createBitmap(source, 0, data.top, source.width, data.bottom)
    }

    /** Starts saving the pieces as one picture off the main thread and gives the path it is saved to. */
    fun saveResult(): String {
        val path = FileUtils.SAVE_DIR + FileUtils.newScreenshotFileName()
        viewModelScope.launch(Dispatchers.IO) { saveBitmap(path) }
        return path
    }
}
