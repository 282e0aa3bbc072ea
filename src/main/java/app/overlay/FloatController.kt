/*
 * Builds a draggable floating bar whose two buttons, complete and cancel, serve as both drag
 * handles and tap targets. Each button's touches pass through DragTouchListener into handleTouch,
 * which decides per gesture whether it was a tap or a drag. A tap fires the matching callback
 * method. A drag moves the window and then snaps it to the nearer side edge with snapToEdge.
 * downRawX/Y, lastRawX/Y and isClick carry one gesture's state from ACTION_DOWN to ACTION_UP, so
 * they only hold meaning after a DOWN.
 */
package app.overlay

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.ui.activity.AnimationUpdateHandler
import kotlin.math.abs

class FloatController(context: Context) {
    var snapAnimator: ValueAnimator? = null
    var windowManager: WindowManager? = null
    var layoutParams: WindowManager.LayoutParams? = null
    var downRawX: Int = 0
    var downRawY: Int = 0
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    /**
     * How far in pixels a finger may move before a touch stops counting as a tap, taken from the
     * platform's ViewConfiguration.
     */
    var touchSlop: Int = 0
    var lastRawX: Int = 0
    var lastRawY: Int = 0
    /**
     * True from ACTION_DOWN until the finger leaves the touch slop. Once cleared, it stays false
     * for the rest of the gesture.
     */
    var isClick: Boolean = false
    lateinit var floatView: View
    var callback: FloatCallback? = null
    lateinit var cancelButton: TextView
    lateinit var completeButton: TextView

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        this.windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.layoutParams = WindowManager.LayoutParams()
        val size = Point()
        this.windowManager!!.defaultDisplay.getRealSize(size)
        this.screenWidth = size.x
        this.screenHeight = size.y
        // FLAG_WATCH_OUTSIDE_TOUCH asks for an ACTION_OUTSIDE event when the user touches outside
        // the window. handleTouch has no branch for that event.
        this.layoutParams!!.flags =
            FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL or FLAG_WATCH_OUTSIDE_TOUCH
        // Only API 25 (N_MR1) gets TYPE_PHONE. API 24 and below get TYPE_TOAST, and O and later
        // get TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        } else {
            this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        this.layoutParams!!.alpha = 0.8f
        this.layoutParams!!.format = PixelFormat.RGBA_8888
        this.layoutParams!!.gravity = Gravity.TOP or Gravity.START
        // With this gravity, x and y are measured from the top-left, so the bar starts at the
        // right edge, vertically centred.
        this.layoutParams!!.x = screenWidth
        this.layoutParams!!.y = this.screenHeight / 2
        this.layoutParams!!.width = WindowManager.LayoutParams.WRAP_CONTENT
        this.layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        // layout holding the complete and cancel buttons
        this.floatView = LayoutInflater.from(context)
            .inflate(R.layout.float_long_bar, null)
        this.completeButton = this.floatView.findViewById(R.id.float_long_complete_btn)
        this.cancelButton = this.floatView.findViewById(R.id.float_long_cancel_btn)
        this.completeButton.setOnTouchListener(DragTouchListener(this, 0))
        this.cancelButton.setOnTouchListener(DragTouchListener(this, 1))
    }

    /**
     * Animates x from its current value to targetX over 400 ms, first cancelling any snap still
     * running. The AnimationUpdateHandler here is created with mode 2 and this controller.
     */
    fun snapToEdge(targetX: Int) {
        if (this.snapAnimator != null && this.snapAnimator!!.isRunning) {
            this.snapAnimator!!.cancel()
        }
        this.snapAnimator = ValueAnimator.ofInt(layoutParams!!.x, targetX)
        snapAnimator!!.addUpdateListener(AnimationUpdateHandler(2, this))
        snapAnimator!!.duration = 400
        snapAnimator!!.interpolator = AccelerateDecelerateInterpolator()
        snapAnimator!!.start()
    }

    fun handleTouch(v: View, event: MotionEvent) {
        val action = event.action
        val x = event.rawX.toInt()
        val y = event.rawY.toInt()
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = x
                downRawY = y
                lastRawX = x
                lastRawY = y
                isClick = true
            }

            MotionEvent.ACTION_MOVE -> {
                // The total offset from the DOWN point decides tap versus drag, and the per-event
                // offset moves the window. For example, with a slop of 8, a move to 5 px still
                // counts as a tap. A later move to 12 px clears isClick and shifts the window by
                // 7, the distance since the last event.
                val totalDx = x - downRawX
                val totalDy = y - downRawY
                val dx = x - lastRawX
                val dy = y - lastRawY
                if (abs(totalDx) > touchSlop || abs(totalDy) > touchSlop) {
                    isClick = false
                }
                // lastRaw is updated even while the touch is still a tap. This makes the first
                // drag step move only by the last event's offset instead of the whole distance
                // from DOWN, so movement inside the slop is never applied.
                lastRawX = x
                lastRawY = y
                if (!isClick) {
                    layoutParams!!.x += dx
                    layoutParams!!.y += dy
                    windowManager!!.updateViewLayout(floatView, layoutParams)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isClick) {
                    // The buttons have no click listeners, because DragTouchListener consumes
                    // every event, so taps are dispatched here by view id.
                    when (v.id) {
                        R.id.float_long_complete_btn -> callback?.onComplete()
                        R.id.float_long_cancel_btn -> callback?.onCancel()
                    }
                } else {
                    // On a 1080 px wide screen the centre is 540: a release at x 300 snaps to 0,
                    // and a release at x 700 snaps to 1080.
                    val center = screenWidth / 2
                    if (layoutParams!!.x < center) {
                        snapToEdge(0)
                    } else {
                        snapToEdge(this.screenWidth)
                    }
                }
            }
        }
    }

    /**
     * 浮动窗回调
     */
    interface FloatCallback {
        fun onComplete()
        fun onCancel()
    }
}
