package listener

import android.view.View
import app.image.DialogUtils
import app.image.PermissionUtils
import com.bratalia.longscreenshot.ui.activity.MainActivity

/**
 * The main screen's app-name dialog button: action 3 closes the dialog and opens the system's overlay
 * permission screen.
 */
class ClickListener(private val action: Int, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (action == 3) {
            DialogUtils.dialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    DialogUtils.dialog = null
                }
            }
            PermissionUtils.requestOverlayPermission(activity)
        }
    }
}
