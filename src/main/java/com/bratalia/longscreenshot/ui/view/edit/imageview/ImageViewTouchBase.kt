package com.bratalia.longscreenshot.ui.view.edit.imageview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows its image through a matrix: with FIT_TO_SCREEN the whole image is fitted into the view and
 * centred, scaled up or down.
 */
open class ImageViewTouchBase(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    enum class DisplayType { NONE, FIT_TO_SCREEN }

    /** Whether the user may zoom the image. */
    var scaleEnabled = true

    private var displayType = DisplayType.NONE

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setDisplayType(type: DisplayType) {
        displayType = type
        fit()
    }

    override fun setImageBitmap(bm: android.graphics.Bitmap?) {
        super.setImageBitmap(bm)
        fit()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fit()
    }

    private fun fit() {
        val image = drawable ?: return
        if (displayType != DisplayType.FIT_TO_SCREEN || width == 0 || height == 0) return
        val source = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
        imageMatrix = Matrix().apply { setRectToRect(source, RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER) }
    }

    /** The matrix from image pixels to the view. */
    fun getImageViewMatrix(): Matrix = Matrix(imageMatrix)

    /** Where the image is shown, in view coordinates. */
    fun getBitmapRect(): RectF {
        val image = drawable ?: return RectF()
        return RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()).also { imageMatrix.mapRect(it) }
    }
}
