package device

import android.content.Context
import android.content.Intent

/** Xiaomi's MIUI. */
object MiuiPermissionHelper {

    fun isMiui(): Boolean = systemProperty("ro.miui.ui.version.name").isNotEmpty()

    /** MIUI's own "show pop-ups while in the background" op. */
    fun canBackgroundStart(context: Context): Boolean = romOpAllowed(context, 10021)

    /** Opens MIUI's permission editor of this app. */
    fun requestPermission(context: Context) {
        context.startActivity(
            Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
