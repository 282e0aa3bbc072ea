/*
 * Handles touches for two overlays, chosen by mode. Mode 0 drags AutoShotController's bar, snaps
 * it to the nearer edge on release and consumes the gesture. Any other mode treats target as a
 * FloatWindowView and passes the touch to its service.
 */
package app.overlay

import android.view.MotionEvent
import android.view.View
import com.bratalia.longscreenshot.service.FlagToggleRunnable

/**
 * target must be an AutoShotController for mode 0 and a FloatWindowView otherwise; a wrong type
 * makes the cast throw ClassCastException.
 */
class OverlayTouchListener(private val mode: Int, private val target: Any) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val controller = target as AutoShotController
                val act = event.action
                val x = event.rawX.toInt()
                val y = event.rawY.toInt()
                when (act) {
                    MotionEvent.ACTION_DOWN -> { controller.lastRawX = x; controller.lastRawY = y }
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        val center = controller.screenWidth / 2
                        if (controller.layoutParams!!.x < center) controller.snapToEdge(0) else controller.snapToEdge(controller.screenWidth)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = x - controller.lastRawX; val dy = y - controller.lastRawY
                        controller.lastRawX = x; controller.lastRawY = y
                        val lp = controller.layoutParams!!
                        lp.x += dx; lp.y += dy
                        if (controller.windowManager != null) {
                            // Places the window relative to the finger: centred horizontally on
                            // it, with the bar's bottom edge 5 px below it. For example, a finger
                            // at y 1000 and a 120 px tall bar give y 885.
                            lp.x = controller.lastRawX - controller.longButtonView.width / 2
                            lp.y = controller.lastRawY - controller.longButtonView.height + 5
                            controller.windowManager!!.updateViewLayout(controller.longButtonView, controller.layoutParams)
                        }
                    }
                }
                return true
            }
            else -> {
                val window = target as FloatWindowView
                window.serviceCallback?.let { cb ->
                    val service = cb.service
                    // Hides both the guide window and the service's longButtonView float, then
                    // posts FlagToggleRunnable(2) on the service's mainHandler to run after 100
                    // ms.
                    service.floatWindow!!.floatView.visibility = View.INVISIBLE
                    service.longButtonView!!
                        .floatView.visibility = View.INVISIBLE
                    service.mainHandler.postDelayed(FlagToggleRunnable(2), 100L)
                }
                // Returning false leaves the event unconsumed. If serviceCallback is null, the
                // touch has no effect.
                return false
            }
        }
    }
}
