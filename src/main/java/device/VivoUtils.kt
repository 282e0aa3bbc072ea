package device

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

/** Vivo's ROM, which keeps its own floating-window and background-start grants. */
object VivoUtils {

    fun isVivoDevice(): Boolean = Build.MANUFACTURER.equals("vivo", true)

    /** A column of this app's row in one of Vivo's permission tables, or null. */
    private fun vivoState(context: Context, table: String, column: String): Int? = try {
        context.contentResolver.query(
            Uri.parse("content://com.vivo.permissionmanager.provider.permission/$table"),
            null, "pkgname = ?", arrayOf(context.packageName), null
        )?.use { if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow(column)) else null }
    } catch (e: Exception) {
        null
    }

    /** Whether Vivo's own table lets this app float windows (state 0). */
    fun canDrawOverlaysVivo(context: Context): Boolean = vivoState(context, "float_window_apps", "currentmode") == 0

    /** 0 when Vivo lets this app start screens from the background, 1 when it blocks it. */
    fun getBgStartPermissionState(context: Context): Int = vivoState(context, "start_bg_activity", "currentstate") ?: 0

    /** Opens Vivo's permission screen of this app, else the app's details. */
    fun requestVivoOverlay(activity: FragmentActivity, requestCode: Int) {
        try {
            activity.startActivityForResult(
                Intent("permission.intent.action.softPermissionDetail").putExtra("packagename", activity.packageName), requestCode
            )
        } catch (e: Exception) {
            activity.startActivityForResult(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)), requestCode
            )
        }
    }
}
