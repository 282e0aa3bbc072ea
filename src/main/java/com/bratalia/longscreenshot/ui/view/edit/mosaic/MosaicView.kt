/*
 * Keeps the user's mosaic strokes as paths in image pixels and renders them into a transparent
 * layer the size of the image, which onDraw scales into the fitted content rectangle.
 * setMosaicBackgroundResource sets that size and rebuilds the layer, and onLayout works out where
 * the fitted image sits. Touches are mapped back through that rectangle into image pixels, and
 * each stroke shows its effect's bitmap only where its path was painted.
 */
package com.bratalia.longscreenshot.ui.view.edit.mosaic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import mosaic.MosaicEffect

/**
 * The mosaic layer over the shown image: the finger paints the chosen effect's bitmap along its path. The
 * layer [mosaicBitmap] is kept in image pixels; the image is fitted into the view and centred.
 */
class MosaicView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** One path in image pixels, with its effect and brush width. */
    class MosaicPath(val path: Path, val effect: MosaicEffect, val width: Float)

    val paths = ArrayList<MosaicPath>()

    var imageWidth = 0
    var imageHeight = 0
    var mosaicBitmap: Bitmap? = null

    private var isOperation = false
    private var effects: Map<MosaicEffect, Bitmap> = emptyMap()
    private var effect = MosaicEffect.MOSAIC
    private var brushWidth = 80
    private var current: MosaicPath? = null
    private val contentRect = Rect()

    fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    fun isModified(): Boolean = paths.isNotEmpty()

    fun setMosaicResource(resource: HashMap<MosaicEffect, Bitmap>) {
        effects = resource
    }

    fun setMosaicBrushWidth(width: Int) {
        brushWidth = width
    }

    fun setMosaicEffect(effect: MosaicEffect) {
        this.effect = effect
    }

    /** Starts an empty layer the size of [background], the image the effects are made from. */
    fun setMosaicBackgroundResource(background: Bitmap) {
        // A new image size clears the old paths, since their coordinates belong to the old image,
        // and requests a layout so contentRect is worked out for the new size.
        if (background.width != imageWidth || background.height != imageHeight) {
            imageWidth = background.width
            imageHeight = background.height
            paths.clear()
            requestLayout()
        }
        updateBitmap()
    }

    /** Draws the layer anew from [paths]. */
    fun updateBitmap() {
        if (imageWidth <= 0 || imageHeight <= 0) return
        val layer = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        paths.forEach { draw(layer, it) }
        mosaicBitmap = layer
        invalidate()
    }

    /** Paints [mosaicPath]'s effect along its path onto [layer]. */
    private fun draw(layer: Bitmap, mosaicPath: MosaicPath) {
        val source = effects[mosaicPath.effect] ?: return
        // The path is first stroked into a blank bitmap as a mask; SRC_IN then keeps the effect's
        // pixels only where that mask is opaque, and the result is laid over the layer. A path
        // whose effect has no bitmap is skipped.
        val stroke = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)
        val strokeCanvas = Canvas(stroke)
        strokeCanvas.drawPath(mosaicPath.path, Paint().apply {
            style = Paint.Style.STROKE; strokeWidth = mosaicPath.width
            strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
        })
        strokeCanvas.drawBitmap(source, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) })
        Canvas(layer).drawBitmap(stroke, 0f, 0f, null)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (imageWidth <= 0 || imageHeight <= 0) return
        // Worked example: a 1080x1920 view and a 1080x4000 image give scale min(1, 0.48) = 0.48, a
        // 518x1920 content area and offsetX 281.
        val scale = minOf((right - left).toFloat() / imageWidth, (bottom - top).toFloat() / imageHeight)
        val shownWidth = (imageWidth * scale).toInt()
        val shownHeight = (imageHeight * scale).toInt()
        val offsetX = (right - left - shownWidth) / 2
        val offsetY = (bottom - top - shownHeight) / 2
        contentRect.set(offsetX, offsetY, offsetX + shownWidth, offsetY + shownHeight)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isOperation || contentRect.isEmpty) return false
        // The view-to-image scale is the content width over the image width, which reverses
        // onLayout's fit; a touch outside the content still maps, to coordinates off the image.
        val scale = contentRect.width().toFloat() / imageWidth
        val x = (event.x - contentRect.left) / scale
        val y = (event.y - contentRect.top) / scale
        when (event.action) {
            // The path joins paths on the down event, so even a tap makes isModified true.
            MotionEvent.ACTION_DOWN -> current = MosaicPath(Path().apply { moveTo(x, y) }, effect, brushWidth.toFloat()).also { paths.add(it) }
            MotionEvent.ACTION_MOVE -> current?.let {
                it.path.lineTo(x, y)
                // Each move redraws the whole path so far onto the existing layer, not only the
                // new segment.
                mosaicBitmap?.let { layer -> draw(layer, it) }
                invalidate()
            }
            MotionEvent.ACTION_UP -> current = null
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mosaicBitmap?.let { canvas.drawBitmap(it, null, contentRect, null) }
    }
}
