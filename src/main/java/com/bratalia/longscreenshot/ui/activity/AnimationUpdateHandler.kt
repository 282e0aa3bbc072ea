/*
 * Applies each ValueAnimator frame to a target chosen by mode: 0 moves an ImageView vertically, 1
 * and 2 slide an overlay window sideways, and any other value fades and shrinks a screenshot view.
 * The mode must match both the target type and the animator value type, Int for modes 0 to 2 and
 * Float otherwise, or the casts throw.
 */
package com.bratalia.longscreenshot.ui.activity

import android.animation.ValueAnimator
import android.widget.ImageView
import app.image.GlobalScreenshotView
import app.overlay.AutoShotController
import app.overlay.FloatController

class AnimationUpdateHandler(
    val mode: Int,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when(mode) {
            0 -> {
                val iv = target as ImageView
                val value = animation.animatedValue as Int
                iv.translationY = value.toFloat()
                iv.requestLayout() // 刷新 View 布局
            }
            1 -> {
                val controller = target as AutoShotController
                controller.layoutParams!!.x = animation.animatedValue as Int
                try {
                    // updateViewLayout throws if the view is not attached to the window manager,
                    // so such a frame is printed and skipped.
                    controller.windowManager!!.updateViewLayout(
                        controller.longButtonView,
                        controller.layoutParams
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            2 -> {
                val controller = target as FloatController
                // Same sliding as mode 1, applied to the floating view instead.
                controller.layoutParams!!.x = animation.animatedValue as Int
                try {
                    controller.windowManager!!.updateViewLayout(
                        controller.floatView,
                        controller.layoutParams
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                // Fades the screenshot out while shrinking it
                val view = target as GlobalScreenshotView
                val fraction = animation.animatedValue as Float
                // Fraction 0 gives scaleOffset + SCALE_DELTA_START, and fraction 1 gives
                // scaleOffset + DEFAULT_SCALE.
                val scale = view.scaleOffset + GlobalScreenshotView.SCALE_DELTA_START -
                        (GlobalScreenshotView.SCALE_DELTA_START - GlobalScreenshotView.DEFAULT_SCALE) * fraction
                view.run {
                    // At fraction 0.5 the background alpha is 0.25 and the screenshot alpha is
                    // 0.5.
                    background.alpha = 0.5f * (1f - fraction)
                    screenshotView.apply {
                        alpha = 1f - fraction
                        scaleX = scale
                        scaleY = scale
                    }
                }
            }
        }
    }
}
