/*
 * Draws a bitmap at a movable offset and lets a vertical drag slide it, keeping its top rows for
 * cropping. Drags hold indexTop within [view height - bitmap height, view height]. Once the bitmap
 * rows left in view fall to topInset, the offset snaps there. getFormattedBitmap and
 * getRemainBottom derive their sizes from the same offset and the view height.
 */
package com.bratalia.longscreenshot.ui.view.stitch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.abs

class TrimTopView : AppCompatImageView {
    val paint: Paint = Paint()
    var bitmap: Bitmap? = null
    private var lastTouchY = 0
    @JvmField var indexLeft = 0
    @JvmField var indexTop = 0
    var topInset: Int = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    fun getFormattedBitmap(): Bitmap {
        // Both branches equal height - indexTop. A view of 800 with indexTop -200 keeps the first
        // 1000 rows, and indexTop 300 keeps 500.
        val cropHeight = if (indexTop > 0) {
            height - indexTop
        } else {
            height + abs(indexTop)
        }
        return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, cropHeight)
    }


    fun getRemainBottom(): Int {
        val remainBottom = if(indexTop > 0){
            // Both branches equal height - indexTop - topInset. For example, height 800, indexTop
            // 100 and topInset 50 give 650, and zero or less falls back to 10.
            height - indexTop - topInset
        }else{
            abs(indexTop) + height - topInset
        }
        return  if(remainBottom > 0) remainBottom else 10
    }

    fun getRemainTop(): Int {
        Log.e("TopTop",topInset.toString())
        // A negative inset is reset to zero here, so this getter also writes the field.
        if(topInset <= 0) topInset = 0
        return topInset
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
                if (indexTop <= height - bitmap!!.height) {
                    indexTop = height - bitmap!!.height
                } else if (indexTop >= height) {
                    indexTop = height
                }

                // When topInset or fewer bitmap rows remain in view, the offset snaps to height -
                // topInset and the event is reported unhandled. For example, height 800, topInset
                // 100 and indexTop 750 become 700.
                if (topInset != 0 && (indexTop > 0 ) && ((height - indexTop) <= topInset)) {
                    indexTop = height - getRemainTop()
                    invalidate()
                    isScrollPosition = false
                } else {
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


}
