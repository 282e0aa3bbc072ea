/*
 * Receives the Glide bitmap load for EditImgActivity: a decoded bitmap is passed to loadBitmap,
 * while a failed load shows a wrong-image toast and closes the activity.
 */
package com.bratalia.longscreenshot.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.bratalia.longscreenshot.R
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class EditImgLoadTarget(val activity: EditImgActivity) : CustomTarget<Bitmap>() {
    /**
     * Nothing is released here, as this target keeps no reference to the bitmap.
     */
    override fun onLoadCleared(placeHolder: Drawable?) {

    }
    override fun onLoadFailed(errorDrawable: Drawable?) {
            Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.string_wrong_image), Toast.LENGTH_SHORT).show()
            activity.finish()
    }
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        activity.loadBitmap(resource)
    }
}
