/*
 * Recognises the OPPO family of phones by manufacturer name and opens a floating-window permission
 * screen, falling back to the app's system details page when that screen cannot be started.
 */
package device

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/** OPPO and its sister brands' ROMs. */
object DeviceUtils {

    fun isOppoDevice(): Boolean = Build.MANUFACTURER.lowercase() in setOf("oppo", "realme", "oneplus")

    /** Opens the ROM's floating-window permission screen, else the app's details. */
    fun requestOppo(context: Context) {
        val intent = Intent().setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws when no activity matches the component, which sends the call to the
        // app details page instead.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
