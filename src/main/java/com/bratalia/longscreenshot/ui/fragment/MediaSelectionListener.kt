/*
 * Turns a finished media selection into downscaled bitmaps and opens the stitching screen. On the
 * IO dispatcher, each file is first probed for its dimensions and then decoded with a power-of-two
 * sample size. A progress dialog is advanced on the main thread after each image. When all files
 * are decoded, the dialog is closed, the list is stored in the view model and StitchActivity is
 * started.
 */
package com.bratalia.longscreenshot.ui.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Size
import com.bratalia.longscreenshot.select.MediaData
import com.bratalia.longscreenshot.ui.activity.StitchActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.select.SelectCallback
import app.image.DialogUtils

class MediaSelectionListener(private val fragment: GalleryFragment) : SelectCallback {
    override fun onResult(mediaList: ArrayList<MediaData>) {
        val progressBar = DialogUtils.showProgressDialog(fragment.requireActivity(), "加载图片中...")
        // A load that is still running is cancelled first, so its later withContext steps throw
        // and it cannot store its bitmaps over this selection.
        fragment.job?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        fragment.job = CoroutineScope(Dispatchers.IO).launch {
            val results = ArrayList<Bitmap>()
            for ((index, media) in mediaList.withIndex()) {
                val path = media.path
                val boundsOptions = BitmapFactory.Options()
                boundsOptions.inPreferredConfig = Bitmap.Config.ALPHA_8
                // With inJustDecodeBounds set, decodeFile only fills in outWidth and outHeight and
                // decodes no pixels, so this first pass is cheap.
                boundsOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, boundsOptions)
                val size = Size(boundsOptions.outWidth, boundsOptions.outHeight)
                // Scale down to at most 720 px wide, keeping the aspect ratio
                val targetWidth = if (size.width < 720) size.width else 720
                val targetHeight = (targetWidth * (size.height * 1.0 / (size.width * 1.0))).toInt()
                val options = BitmapFactory.Options()
                val outHeight = size.height
                val outWidth = size.width
                // Largest power-of-two sample size that keeps the image at least as large as the target
                var sampleSize = 1
                if (outHeight > targetHeight || outWidth > targetWidth) {
                    val halfHeight = outHeight / 2
                    val halfWidth = outWidth / 2
                    // Example: a 1440x2560 image gives a target of 720x1280. The halves are 720
                    // and 1280, and both still fit at sample 1, so the size doubles to 2. At
                    // sample 2, 640 is less than 1280, so the loop stops and the image decodes at
                    // 720x1280.
                    while (halfHeight / sampleSize >= targetHeight && halfWidth / sampleSize >= targetWidth) {
                        sampleSize *= 2
                    }
                }
                options.inSampleSize = sampleSize
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                options.inJustDecodeBounds = false
                results.add(BitmapFactory.decodeFile(path, options))
                withContext(Dispatchers.Main) {
                    // Progress is the current index divided by the last index, so the final image
                    // reports 100.
                    progressBar.progress = (index.toDouble() / (mediaList.size - 1) * 100).toInt()
                }
            }
            withContext(Dispatchers.Main) {
                DialogUtils.dialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        DialogUtils.dialog = null
                    }
                }
                // The old list is emptied in place before the new list replaces it, so any code
                // still holding the old list sees it empty.
                fragment.appViewModel.bitmaps.value?.clear()
                fragment.appViewModel.bitmaps.value = results
                val intent = Intent(fragment.requireContext(), StitchActivity::class.java)
                fragment.startActivity(intent)
            }
        }
    }

    override fun onCancel() {
    }

}
