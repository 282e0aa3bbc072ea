// Stand-in for the float-window library the app was built with, which no registry serves: it adds overlay
// windows to the WindowManager under a tag, finds them by tag and (with floatcontrol.ViewCleaner) removes them.
package floatmanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import callback.ViewInitListener

object ViewRegistry {

    class State {
        var isShow = false
    }

    class FloatWindow(val view: View, val windowManager: WindowManager) {
        val state: State? = State()
    }

    private val windows = HashMap<String, FloatWindow>()

    fun findByTag(tag: String): FloatWindow? = windows[tag]

    /** Shows [layoutId] in an overlay window under [tag] unless one shows there already. */
    fun show(context: Context, tag: String, layoutId: Int, params: WindowManager.LayoutParams, listener: ViewInitListener?): FloatWindow {
        findByTag(tag)?.takeIf { it.state?.isShow == true }?.let { return it }
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        listener?.onFloatViewCreated(view)
        windowManager.addView(view, params)
        return FloatWindow(view, windowManager).also {
            it.state?.isShow = true
            windows[tag] = it
        }
    }

    fun remove(tag: String): FloatWindow? = windows.remove(tag)
}
