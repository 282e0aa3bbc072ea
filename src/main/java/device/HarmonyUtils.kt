/*
 * Tells Huawei and Honor phones and HarmonyOS apart and reads HarmonyOS details through
 * reflection, answering false or 0 when a lookup fails, and sends the user to the app's system
 * details page to grant permissions.
 */
package device

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/** Huawei's EMUI and HarmonyOS. */
object HarmonyUtils {

    fun isHuaweiRom(): Boolean = Build.MANUFACTURER.equals("HUAWEI", true) || Build.MANUFACTURER.equals("HONOR", true)

    /**
     * Any reflection failure, such as the class being absent on other ROMs, gives false.
     */
    fun isHarmony(): Boolean = try {
        Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null) == "harmony"
    } catch (e: Exception) {
        false
    }

    /** The major HarmonyOS version, 0 when unknown. */
    fun getHarmonyVersionCode(): Int = systemProperty("hw_sc.build.platform.version").substringBefore('.').toIntOrNull() ?: 0

    /** HarmonyOS's own "pop up windows while in the background" op. */
    fun canShowBackgroundPopup(context: Context): Boolean = romOpAllowed(context, 100000)

    fun requestPermission(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
