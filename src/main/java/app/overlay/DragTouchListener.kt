/*
 * Forwards every touch on a FloatController button to handleTouch and returns true. The button
 * therefore consumes the whole gesture, and handleTouch decides between tap and drag.
 */
package app.overlay

import android.view.MotionEvent
import android.view.View

class DragTouchListener(private val owner: FloatController, private val button: Int) :
    View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (button) {
            0 -> {
                owner.handleTouch(v, event)
            }
            else -> {
                owner.handleTouch(v, event)
            }
        }
        return true
    }
}
