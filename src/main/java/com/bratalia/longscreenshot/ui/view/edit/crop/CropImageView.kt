/*
 * Draws a crop frame over a dimmed image area and lets the user drag its edges, but only after
 * setIsOperation(true); otherwise touches are refused and pass on. setCropRect sets both the frame
 * and its limits. A down event marks which edges lie within the slop, and each move shifts those
 * edges by the finger's delta, clamped so the frame stays inside its limits and never shrinks
 * below minSize.
 */
package com.bratalia.longscreenshot.ui.view.edit.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The crop frame over the shown image: dragging near an edge or corner moves it, inside the image.
 */
class CropImageView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val cropRect = RectF()
    private val bounds = RectF()
    private var isOperation = false
    private var dragLeft = false
    private var dragTop = false
    private var dragRight = false
    private var dragBottom = false
    private var lastX = 0f
    private var lastY = 0f
    /**
     * The grab distance is 40 dp in pixels; at density 3 that is 120 px, which makes minSize 240
     * px.
     */
    private val touchSlop = 40 * resources.displayMetrics.density
    private val minSize = 2 * touchSlop
    private val framePaint = Paint().apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f }
    private val shadePaint = Paint().apply { color = 0x88000000.toInt() }

    fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    /** Puts the frame on [rect], which is also the area the frame stays inside. */
    fun setCropRect(rect: RectF) {
        bounds.set(rect)
        cropRect.set(rect)
        invalidate()
    }

    fun getCropRect(): RectF = RectF(cropRect)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isOperation) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each edge is tested on its own: a touch near a corner sets two flags, and a
                // touch far from every edge sets none, so the moves that follow change nothing.
                dragLeft = abs(event.x - cropRect.left) < touchSlop
                dragRight = abs(event.x - cropRect.right) < touchSlop
                dragTop = abs(event.y - cropRect.top) < touchSlop
                dragBottom = abs(event.y - cropRect.bottom) < touchSlop
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                val dy = event.y - lastY
                lastX = event.x
                lastY = event.y
                // Worked example: with left 100, right 500 and minSize 240, a drag of dx 250 gives
                // 350, which is clamped to 260 so the frame keeps its minimum width.
                if (dragLeft) cropRect.left = (cropRect.left + dx).coerceIn(bounds.left, cropRect.right - minSize)
                if (dragRight) cropRect.right = (cropRect.right + dx).coerceIn(cropRect.left + minSize, bounds.right)
                if (dragTop) cropRect.top = (cropRect.top + dy).coerceIn(bounds.top, cropRect.bottom - minSize)
                if (dragBottom) cropRect.bottom = (cropRect.bottom + dy).coerceIn(cropRect.top + minSize, bounds.bottom)
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Four shade rectangles cover the limits outside the frame: full-width bands above and
        // below, then side pieces only between the frame's top and bottom, so no area is shaded
        // twice.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, cropRect.top, shadePaint)
        canvas.drawRect(bounds.left, cropRect.bottom, bounds.right, bounds.bottom, shadePaint)
        canvas.drawRect(bounds.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect.right, cropRect.top, bounds.right, cropRect.bottom, shadePaint)
        canvas.drawRect(cropRect, framePaint)
    }
}
