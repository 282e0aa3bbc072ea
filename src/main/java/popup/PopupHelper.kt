package popup

import android.app.Activity
import android.view.Gravity
import android.widget.PopupWindow

/** Shows the one permission popup at a time, at the bottom of the screen. */
class PopupHelper private constructor() {

    var popupWindow: PopupWindow? = null

    fun showPermissionPopup(activity: Activity, listener: PermissionPopup.PopupListener) {
        dismiss()
        popupWindow = PermissionPopup(activity, listener).popupWindow.also {
            it.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    fun dismiss() {
        popupWindow?.takeIf { it.isShowing }?.dismiss()
    }

    companion object {
        private val instance = PopupHelper()

        fun getInstance() = instance
    }
}
