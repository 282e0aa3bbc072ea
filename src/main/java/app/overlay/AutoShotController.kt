/*
 * Builds a floating bar with a complete button and a cancel button as a non-focusable overlay
 * window, and holds the window parameters and drag coordinates that its listeners read and change.
 * Clicks go to LongButtonClickListener, which reports them through callback. Touches on the bar go
 * to OverlayTouchListener, which moves the window and calls snapToEdge on release. The init block
 * never adds longButtonView to the window manager, so the updateViewLayout calls made while
 * dragging need the view to have been added with layoutParams first.
 */
package app.overlay

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.ui.activity.AnimationUpdateHandler

class AutoShotController(context: Context) {
    /**
     * Screen coordinates of the last touch event. OverlayTouchListener writes them so each move
     * can be measured from the previous one.
     */
    var lastRawX: Int = 0
    var lastRawY: Int = 0
    var isDragging: Boolean = false
    var callback: AutoShotCallback? = null
    var snapAnimator: ValueAnimator? = null
    var windowManager: WindowManager? = null
    var layoutParams: WindowManager.LayoutParams? = null
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    lateinit var longButtonView: View
    var isShowing = false
    lateinit var completeButton: TextView
    lateinit var cancelButton: TextView

    init {
        this.windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.layoutParams = WindowManager.LayoutParams()
        val size = Point()
        this.windowManager!!.defaultDisplay.getRealSize(size)
        this.screenWidth = size.x
        this.screenHeight = size.y
        // The bar never takes key focus, and touches outside its bounds go on to the windows below
        // it.
        this.layoutParams!!.flags = FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL
        // Below Android O the overlay uses TYPE_PHONE. From O on it uses TYPE_APPLICATION_OVERLAY,
        // the type an app overlay window can use there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
        } else {
            this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        this.layoutParams!!.format = PixelFormat.RGBA_8888
        this.layoutParams!!.gravity = Gravity.TOP or Gravity.LEFT
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the bar starts
        // at the right edge halfway down. For example, a 1080x2340 display gives x 1080 and y
        // 1170.
        this.layoutParams!!.x = screenWidth
        this.layoutParams!!.y = screenHeight / 2
        this.layoutParams!!.width = WindowManager.LayoutParams.WRAP_CONTENT
        this.layoutParams!!.height = WindowManager.LayoutParams.WRAP_CONTENT
        // layout holding the start/complete and cancel buttons
        this.longButtonView = LayoutInflater.from(context)
            .inflate(R.layout.float_long_bar, null)
        this.completeButton =
            this.longButtonView.findViewById(R.id.float_long_complete_btn)
        this.cancelButton = this.longButtonView.findViewById(R.id.float_long_cancel_btn)
        // LongButtonClickListener compares against this initial label to tell a first tap from
        // later taps, so the same text must be used in both places.
        this.completeButton.text = "开始"
        this.completeButton.setOnClickListener(LongButtonClickListener(this, 0))
        this.cancelButton.setOnClickListener(LongButtonClickListener(this, 1))
        this.longButtonView.setOnTouchListener(OverlayTouchListener(0, this))
    }

    /**
     * Animates the bar's x from its current value to targetX over 400 ms with ease-in-out. A snap
     * that is still running is cancelled first, so two snaps do not drive x together. Each frame
     * goes to an AnimationUpdateHandler created with mode 1 and this controller.
     */
    fun snapToEdge(targetX: Int) {
        if (this.snapAnimator != null && this.snapAnimator!!.isRunning) {
            this.snapAnimator!!.cancel()
        }
        this.snapAnimator = ValueAnimator.ofInt(layoutParams!!.x, targetX)
        snapAnimator!!.addUpdateListener(AnimationUpdateHandler(1, this))
        snapAnimator!!.duration = 400
        snapAnimator!!.interpolator = AccelerateDecelerateInterpolator()
        snapAnimator!!.start()
    }

    /**
     * LongButtonClickListener calls onStart on the first tap of the complete button, onComplete on
     * later taps, and onCancel from the cancel button.
     */
    interface AutoShotCallback {
        fun onCancel()
        fun onComplete()
        fun onStart()
    }
}
