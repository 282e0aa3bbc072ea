/*
 * Shows a full-screen guide overlay that passes touches through until setCircle turns it into a
 * small touchable capture circle. The init block builds non-focusable, non-touchable window
 * parameters, inflates the guide layout and keeps its red_view. setCircle then records the guide's
 * bottom edge in lastTopIndex and reuses red_view as the circle image. Touches on floatView go to
 * OverlayTouchListener in mode 1, which acts only through serviceCallback.
 */
package app.overlay

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.widget.FrameLayout
import android.graphics.PixelFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import android.widget.ImageView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.service.FloatViewCallback

class FloatWindowView(context: Context) {
    lateinit var redView: ImageView
    var layoutParams: WindowManager.LayoutParams? = null
    var windowManager: WindowManager? = null
    lateinit var floatView: View
    var serviceCallback: FloatViewCallback? = null
    var state: Int = 0

    /** The first screen row below the page's fixed header, as the guide line marks it. */
    var lastTopIndex: Int = 0

    init {
        this.windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.layoutParams = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        } else {
            this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        // Width and height stay at the LayoutParams defaults, both MATCH_PARENT, which is what
        // makes the guide cover the screen.
        this.layoutParams!!.format = PixelFormat.RGBA_8888
        // FLAG_NOT_TOUCHABLE sends every touch to the app underneath while the guide covers the
        // screen. setCircle clears this flag later.
        this.layoutParams!!.flags =
            FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE or FLAG_NOT_TOUCH_MODAL or FLAG_WATCH_OUTSIDE_TOUCH
        this.layoutParams!!.alpha = 0.8f
        // full-screen float window layout
        this.floatView = LayoutInflater.from(context)
            .inflate(R.layout.float_window_guide, null)
        this.redView = floatView.findViewById(R.id.red_view)
        this.floatView.setOnTouchListener(OverlayTouchListener(1, this))
    }

    /**
     * Remembers where the guide line marks the end of the fixed header, then shrinks the window to a
     * touchable circle at the right edge: touching it captures the screen.
     */
    fun setCircle() {
        val location = IntArray(2)
        redView.getLocationOnScreen(location)
        // Bottom edge of red_view in screen pixels; for example, a guide at y 300 that is 6 px
        // high gives 306. It must be read before red_view is resized below.
        lastTopIndex = location[1] + redView.height
        val size = redView.resources.getDimensionPixelSize(R.dimen.float_circle_size)
        // getSize gives the usable display size, which can be smaller than the real size the two
        // controllers use.
        val screen = Point().also { windowManager!!.defaultDisplay.getSize(it) }
        layoutParams!!.width = size
        layoutParams!!.height = size
        layoutParams!!.gravity = Gravity.TOP or Gravity.START
        // Right-aligns the circle a third of the way down the screen. For example, a 120 px circle
        // on a 1080x2340 display sits at x 960, y 780.
        layoutParams!!.x = screen.x - size
        layoutParams!!.y = screen.y / 3
        // Clears only the not-touchable bit, so the circle now receives touches while the other
        // flags stay as they were.
        layoutParams!!.flags = layoutParams!!.flags and FLAG_NOT_TOUCHABLE.inv()
        redView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        redView.setImageResource(R.drawable.ic_capture_circle)
        // updateViewLayout throws if floatView is not attached to the window manager. In that case
        // the exception is logged and the changed params are kept.
        try {
            windowManager!!.updateViewLayout(floatView, layoutParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
