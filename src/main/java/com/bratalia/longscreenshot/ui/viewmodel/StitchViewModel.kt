package com.bratalia.longscreenshot.ui.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.bratalia.longscreenshot.base.BaseViewModel
import com.bratalia.longscreenshot.bean.StitchBitmapData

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
}
