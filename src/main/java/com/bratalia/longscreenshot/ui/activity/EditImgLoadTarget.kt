package com.bratalia.longscreenshot.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.bratalia.longscreenshot.R
import target.ImageTarget
import transition.ImageTransition

class EditImgLoadTarget(val activity: EditImgActivity) : ImageTarget() {
    override fun onLoadCleared(placeHolder: Drawable?) {

    }
    /**
     * A failed load closes the editor, since there is nothing to edit.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
            Toast.makeText(activity.applicationContext, activity.resources.getString(R.string.string_wrong_image), Toast.LENGTH_SHORT).show()
            activity.finish()
    }
    override fun onResourceReady(resource: Any, transition: ImageTransition?) {
        // The cast assumes the loader was asked for a Bitmap; any other resource type throws here.
        val bitmap = resource as Bitmap
        activity.showBitmap(bitmap)
    }
}
