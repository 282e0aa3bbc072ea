package app.image

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Interpolator
import android.widget.ImageView
import com.bratalia.longscreenshot.R

/**
 * The overlay that shows a fresh screenshot: a white flash, the shot dropping in over a dimmed screen,
 * then shrinking out.
 */
class GlobalScreenshotView(context: Context) {

    interface DismissCallback {
        fun onDismiss()
    }

    var screenBitmap: Bitmap? = null
    var listener: DismissCallback? = null
    var animatorSet: AnimatorSet? = null
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val screenshotLayout: View = LayoutInflater.from(context).inflate(R.layout.global_screenshot, null)
    val background: View = screenshotLayout.findViewById(R.id.global_screenshot_background)
    val screenshotView: ImageView = screenshotLayout.findViewById(R.id.global_screenshot)
    val flash: View = screenshotLayout.findViewById(R.id.global_screenshot_flash)

    /** The shot's frame padding as a part of the screen width. */
    val scaleOffset: Float = context.resources.getDimension(R.dimen.global_screenshot_bg_padding) / displayMetrics.widthPixels

    val layoutParams = WindowManager.LayoutParams(
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    )

    init {
        screenshotLayout.setOnTouchListener(ConsumeTouchListener())
    }

    companion object {
        const val SCALE_DELTA_START = 0.725f
        const val DEFAULT_SCALE = 0.6f
    }
}

/** The drop-in begins with the shot hidden at full size and the flash showing; at its end the flash goes. */
class ScreenshotStartListener(private val view: GlobalScreenshotView) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.background.alpha = 0f
        view.background.visibility = View.VISIBLE
        view.screenshotView.alpha = 0f
        view.screenshotView.scaleX = view.scaleOffset + 1f
        view.screenshotView.scaleY = view.scaleOffset + 1f
        view.screenshotView.visibility = View.VISIBLE
        view.flash.alpha = 0f
        view.flash.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        view.flash.visibility = View.GONE
    }
}

/** The drop-in: the shot shrinks to its resting size and shows, the screen dims, the flash pulses. */
class AnimationUpdateListener(
    private val view: GlobalScreenshotView,
    private val scaleInterpolator: Interpolator,
    private val fadeInterpolator: Interpolator,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val t = animation.animatedValue as Float
        val scale = view.scaleOffset + 1f - scaleInterpolator.getInterpolation(t) * (1f - GlobalScreenshotView.SCALE_DELTA_START)
        view.background.alpha = scaleInterpolator.getInterpolation(t) * 0.5f
        view.screenshotView.alpha = t
        view.screenshotView.scaleX = scale
        view.screenshotView.scaleY = scale
        view.flash.alpha = fadeInterpolator.getInterpolation(t)
    }
}

/** At the end of the drop-out the dimmed screen and the shot are hidden. */
class HideViewsListener(private val view: GlobalScreenshotView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.background.visibility = View.GONE
        view.screenshotView.visibility = View.GONE
    }
}

/** At the end of both animations the overlay is removed and its listener told. */
class RemoveViewListener(private val view: GlobalScreenshotView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        try {
            view.windowManager.removeView(view.screenshotLayout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        view.screenBitmap = null
        view.screenshotView.setImageBitmap(null)
        view.listener?.onDismiss()
    }
}
