/*
 * A custom view for freehand drawing. Strokes are drawn onto an off-screen bitmap the size of an
 * image, and that bitmap is shown scaled to fit inside the view. onLayout computes contentRect,
 * the centered aspect-fit area; dispatchTouchEvent maps touch points back into bitmap pixels
 * through that area's scale and draws paths onto bitmapCanvas; onDraw stretches the bitmap into
 * contentRect. Callers set bitmapWidthSize and bitmapHeightSize and call resetBitmap before
 * drawing, because touch handling dereferences bitmapCanvas. Each finished stroke is kept in
 * strokes with its own copy of the paint settings.
 */
package com.bratalia.longscreenshot.ui.view.edit.paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList
import paint.PaintStroke

class PaintView : View {

    /**
     * 画笔
     */
    var strokePaint: Paint? = null

    /**
     * 画布
     */
    var paintBit: Bitmap? = null

    /**
     * Canvas
     */
    var bitmapCanvas: Canvas? = null

    /**
     * 用户着墨区域
     */
    var currentPath: Path? = null

    /**
     * 原始图片宽度
     */
    var bitmapWidthSize = 0

    /**
     * 原始图片高度
     */
    var bitmapHeightSize = 0

    /**
     * 记录图片在View中的位置
     */
    var contentRect: Rect? = null

    /**
     * 矩形外边距
     */
    var padding = 0

    /**
     * 是否可以操作
     */
    @JvmField
    var isOperation = false

    /**
     * In case the stroke's being drawn outside the image
     */
    var isOutOfBounds = false

    /**
     * 保存每次绘制的着墨痕迹
     */
    val strokes = CopyOnWriteArrayList<PaintStroke>()

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint()
    }

    /**
     * Defaults are a red, anti-aliased stroke with round joins and caps; padding converts 0 dp to
     * pixels, so it is 0 and contentRect uses the full fitted area.
     */
    fun initPaint() {
        strokePaint = Paint()
        // 初始化画笔
        strokePaint?.color = Color.RED
        strokePaint?.isAntiAlias = true
        strokePaint?.strokeJoin = Paint.Join.ROUND
        strokePaint?.strokeCap = Paint.Cap.ROUND
        strokePaint?.style = Paint.Style.STROKE

        // 图片位置
        padding =
            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, context.resources.displayMetrics))
        contentRect = Rect()
    }

    /**
     * 清除画布
     */
    fun resetBitmap() {
        // The old bitmap is recycled before being replaced; the new one is transparent ARGB_8888,
        // and createBitmap throws if either size is zero or negative.
        if (paintBit != null && !paintBit!!.isRecycled) {
            paintBit!!.recycle()
        }
        invalidate()
        // 初始化画布
        paintBit = Bitmap.createBitmap(bitmapWidthSize, bitmapHeightSize, Bitmap.Config.ARGB_8888)
        bitmapCanvas = Canvas(paintBit!!)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // 如果此组件不能操作，直接返回
        if (!isOperation) {
            return false
        }
        // onTouchEvent runs first, and its result is returned for events this method does not
        // draw.
        val handled = onTouchEvent(event)

        // 当画笔触及屏幕 纸张不存在直接返回拦截
        val eventX = event.x.toInt()
        val eventY = event.y.toInt()
        // Without an image size the event is consumed without drawing, which also avoids dividing
        // by a zero bitmap width below.
        if (bitmapWidthSize <= 0 || bitmapHeightSize <= 0) return true

        // 判断触点确实有效
        isOutOfBounds =
            !(eventX >= contentRect!!.left && eventX <= contentRect!!.right && eventY >= contentRect!!.top && eventY <= contentRect!!.bottom)
        // 形变
        val targetWidth = contentRect!!.right - contentRect!!.left
        // One factor serves both axes because onLayout scales uniformly. Example: bitmap 1080
        // wide, contentRect 100..640 gives 0.5, so touch x 300 maps to (300-100)/0.5 = 400.
        val scaleRate = targetWidth.toFloat() / bitmapWidthSize

        val x = ((eventX - contentRect!!.left) / scaleRate).toInt()
        val y = ((eventY - contentRect!!.top) / scaleRate).toInt()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                currentPath = Path()
                currentPath?.moveTo(x.toFloat(), y.toFloat())
            }
            // Outside the image, moveTo starts a new sub-path so no line is drawn across the gap
            // when the finger comes back in.
            MotionEvent.ACTION_MOVE -> if (isOutOfBounds) {
                currentPath?.moveTo(x.toFloat(), y.toFloat())
                return handled
            } else {
                // The whole accumulated path is redrawn on every move.
                currentPath!!.lineTo(x.toFloat(), y.toFloat())
                // 绘制到画布
                bitmapCanvas!!.drawPath(currentPath!!, strokePaint!!)
                postInvalidate()
            }
            // The stored Paint is a fresh copy, so later setColor or setWidth calls do not alter
            // recorded strokes; the up point itself is not added to the path.
            MotionEvent.ACTION_UP -> {
                if (currentPath != null) {
                    strokes.add(
                        PaintStroke(
                            currentPath!!, Paint().also {
                                it.color = strokePaint!!.color
                                it.isAntiAlias = strokePaint!!.isAntiAlias
                                it.strokeJoin = strokePaint!!.strokeJoin
                                it.strokeCap = strokePaint!!.strokeCap
                                it.style = strokePaint!!.style
                                it.strokeWidth = strokePaint!!.strokeWidth
                            }
                        )
                    )
                    // 绘制到画布
                    bitmapCanvas!!.drawPath(currentPath!!, strokePaint!!)
                    postInvalidate()
                    return false
                }
                return handled
            }
            else -> {
                return handled
            }
        }
        // Down events and in-bounds moves are consumed.
        return true
    }

    fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 释放资源
        if (paintBit != null && !paintBit!!.isRecycled) {
            paintBit!!.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制画布
        if (paintBit != null) {
            // A null source rect draws the whole bitmap, stretched into contentRect.
            canvas.drawBitmap(paintBit!!, null, contentRect!!, null)
        }
    }

    /**
     * Picks the smaller axis scale so the image fits. Example: view 1000x2000, bitmap 500x2000
     * gives scaleX 2 and scaleY 1, so scale 1, size 500x2000, offsetX 250, and contentRect (250,
     * 0, 750, 2000).
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (bitmapWidthSize <= 0 || bitmapHeightSize <= 0) return

        val viewWidth = right - left
        val viewHeight = bottom - top
        val scaleX = (viewWidth - padding * 2).toFloat() / bitmapWidthSize
        val scaleY = (viewHeight - padding * 2).toFloat() / bitmapHeightSize
        val scale = if (scaleX < scaleY) scaleX else scaleY
        // 获取屏幕距离
        val screenWidth = (bitmapWidthSize * scale).toInt()
        val screenHeight = (bitmapHeightSize * scale).toInt()
        // 获取原图在屏幕上的位置示意
        val offsetX = (viewWidth - screenWidth) / 2
        val offsetY = (viewHeight - screenHeight) / 2
        contentRect!!.set(offsetX, offsetY, offsetX + screenWidth, offsetY + screenHeight)
    }

    /**
     * 设置画笔颜色
     *
     * @param color 指定画笔颜色
     */
    fun setColor(color: Int) {
        // Affects only segments drawn from now on and the paint copied into strokes at the next
        // release.
        strokePaint!!.color = color
    }


    /**
     * 设置画笔大小
     *
     * @param width 指定画笔宽度
     */
    fun setWidth(width: Float) {
        strokePaint!!.strokeWidth = width
    }

}
