/*
 * Zooms its image by pinch: each scale step applies the gesture's factor about the fingers' focus
 * point to a copy of the current image matrix, and the detector is fed touches only while
 * scaleEnabled is true, because the check short-circuits.
 */
package com.bratalia.longscreenshot.ui.view.edit.imageview

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/** The editor's image: pinch zooms it while [scaleEnabled]. */
class ImageViewTouch(context: Context, attrs: AttributeSet?) : ImageViewTouchBase(context, attrs) {

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            imageMatrix = Matrix(imageMatrix).apply { postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY) }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean = scaleEnabled && detector.onTouchEvent(event)
}
