/*
 * Draws a bitmap at a movable offset and lets a vertical drag slide it upward, so rows above the
 * view's top are trimmed away. Drags keep indexTop within [-bitmap height, 0]. topInset and
 * bottomInset are set from outside and bound how far the bitmap may slide. The crop and
 * remaining-area getters read the resulting offset.
 */
package com.bratalia.longscreenshot.ui.view.stitch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

/**
 * 根据提供的 Bitmap 进行绘制
 */
class TrimBottomView : AppCompatImageView {
    val paint: Paint = Paint()
    var bitmap: Bitmap? = null
    private var lastTouchY = 0
    @JvmField var indexLeft = 0
    @JvmField var indexTop = 0
    var topInset: Int = 0
    var bottomInset: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Drops the first |indexTop| rows: with a 1000-row bitmap and indexTop -300, the result is
     * rows 300 to 999 at full width.
     */
    fun getFormattedBitmap(): Bitmap {
        return Bitmap.createBitmap(
            bitmap!!, 0, abs(indexTop), bitmap!!.width, (bitmap!!.height - abs(indexTop))
        )
    }

    /**
     * 获取当前使用 bitmap 剩余区域
     */
    fun getRemainBottom(): Int {
        // Simplifies to topInset + bottomInset - getRemainTop(). With insets 200 and 300 and 300
        // rows hidden this gives 200, and a result of zero or less falls back to 10.
        val remainBottom = bitmap!!.height - getRemainTop() - (bitmap!!.height - topInset - bottomInset)
        return  if(remainBottom > 0) remainBottom else 10
    }

    fun getRemainTop(): Int {
        val value = abs(indexTop)
        // Caps the hidden span at height - 10, so it never covers the whole bitmap.
        return if (value >= bitmap!!.height) bitmap!!.height - 10 else value
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap != null) {
            canvas.drawBitmap(bitmap!!, indexLeft.toFloat(), indexTop.toFloat(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a bitmap the touch is not consumed.
        if (bitmap == null) return false
        var isScrollPosition = true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.y.toInt()
            MotionEvent.ACTION_MOVE -> {
                indexTop += event.y.toInt() - lastTouchY
                lastTouchY = event.y.toInt()
                if (indexTop > 0) {
                    indexTop = 0
                    lastTouchY = -1
                } else if (indexTop < -bitmap!!.height) {
                    indexTop = -bitmap!!.height
                }
                // Snapping applies only with a nonzero topInset and a nonzero span between the
                // insets.
                if ((topInset != 0) && (bitmap!!.height - bottomInset - topInset) != 0) {
                    // Once the rows still shown shrink to the span between the insets, the offset
                    // snaps just past it and the event is reported unhandled. For example, a
                    // 1000-row bitmap with insets 200 and 300 snaps to indexTop -501.
                    if ((bitmap!!.height - getRemainTop()) <= (bitmap!!.height - bottomInset - topInset)) {
                        indexTop = -(topInset + bottomInset) - 1
                        invalidate()
                        isScrollPosition = false
                    } else {
                        invalidate()
                    }
                }else{
                    invalidate()
                }
            }
        }
        return isScrollPosition
    }



    /**
     * 设置图片一直显示的Y点
     */
    fun setIndexTop(scrollY: Int) {
        if (bitmap == null) return
        // 偏移后的位置需保持在 [View高度 - 图片高度, View高度] 范围内
        if (indexTop + scrollY >= height - bitmap!!.height && indexTop + scrollY <= height) {
            indexTop += scrollY
            invalidate()
        }
    }


    fun setIndexLeft(indexLeft: Int) {
        if (bitmap == null) return
        this.indexLeft = indexLeft
        invalidate()
    }


}
