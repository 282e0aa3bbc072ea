package popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bratalia.longscreenshot.R

/**
 * The popup that says why the app asks for storage access, with a button that goes on to ask.
 */
class PermissionPopup(activity: Activity, listener: PopupListener) {

    interface PopupListener {
        fun onConfirm()
    }

    val popupWindow: PopupWindow

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_permission, null)
        view.findViewById<TextView>(R.id.popup_permission_confirm).setOnClickListener { listener.onConfirm() }
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }
}
