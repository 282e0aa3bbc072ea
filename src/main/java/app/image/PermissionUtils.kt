/*
 * Checks and requests the permissions the capture features depend on: drawing over other apps, the
 * app's accessibility service, notifications and storage. The check methods read platform
 * settings, a vendor content provider or a platform method called by reflection, and answer with a
 * Boolean. The request methods build an intent for the matching settings screen, chosen by API
 * level and by the device helper checks, and fall back to the app details screen when launching
 * fails. The dialog methods only gather localized texts and pass them with the caller's callback
 * to DialogUtils. The overlay and notification screens are started with request codes 112 and 114,
 * so the activity's result handling must match those codes.
 */
package app.image

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.service.AutoScreenshotService
import device.DeviceUtils
import device.HarmonyUtils
import device.MiuiPermissionHelper
import device.VivoUtils

object PermissionUtils {

    //权限判断
    fun canDrawOverlays(context: Context): Boolean {
        // Below M every path of this branch returns true: unmatched devices return at once, and
        // matched devices first store the show_window_dialog flag, so the stored flag is the
        // branch's only effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //6.0以下
            if (!MiuiPermissionHelper.isMiui()
                && !HarmonyUtils.isHarmony()
                && !Build.BRAND.equals("Meizu", ignoreCase = true)
                && !DeviceUtils.isOppoDevice()
                && !VivoUtils.isVivoDevice()
            ) {
                return true
            }
            // The flag is written only while it still reads false, so repeated checks on such
            // devices leave it at true without rewriting it.
            if (!context.getSharedPreferences("tools_config", Context.MODE_PRIVATE)
                    .getBoolean("show_window_dialog", false)
            ) {
                context.getSharedPreferences("tools_config", Context.MODE_PRIVATE).edit()
                    .putBoolean("show_window_dialog", true).apply()
            }
            return true
        } else {
            // On devices matched by the helper check below Q, the state comes from a vendor
            // security content provider, filtered by this package name, instead of from the
            // platform API.
            if (VivoUtils.isVivoDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp")
                val pkgName = context.packageName
                val selection = "pkgname = ?"
                val selectionArgs = arrayOf(pkgName)
                val resolver = context.contentResolver
                val cursor: Cursor? = resolver.query(uri, null, selection, selectionArgs, null)
                // A null cursor means the provider could not be queried, so the decision passes to
                // the helper's own check.
                if (cursor == null) {
                    return VivoUtils.canDrawOverlaysVivo(context)
                }
                // Only the first row is read, and the method returns true only when the value is
                // 0; for example, a currentstate of 1 returns false.
                if (cursor.moveToFirst()) {
                    var currentState = 0
                    try {
                        // If reading currentstate throws IllegalStateException, the currentmode
                        // column of the same row is read instead.
                        currentState = cursor.getInt(cursor.getColumnIndex("currentstate"))
                    } catch (e: IllegalStateException) {
                        currentState = cursor.getInt(cursor.getColumnIndex("currentmode"))
                    }
                    cursor.close()
                    return currentState == 0
                } else {
                    // An empty result also passes the decision to the helper check, after the
                    // cursor is closed.
                    cursor.close()
                    return VivoUtils.canDrawOverlaysVivo(context)
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true
            } else {
                // Settings.canDrawOverlays is called through reflection on the static method; any
                // failure is printed and the method falls through to return false.
                val cls = Settings::class.java
                try {
                    val canDrawOverlays = cls.getDeclaredMethod("canDrawOverlays", Context::class.java)
                    return canDrawOverlays.invoke(null, context) as Boolean
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    //获取服务是否开启
    fun isAccessibilityEnabled(context: Context): Boolean {
        val enable: Int
        // Below N the method returns true without reading any setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The expected entry is the package name, a slash and the canonical class name, and it
            // is compared as an exact string; for example, com.example/com.example.Svc.
            val serviceName =
                context.packageName + "/" + AutoScreenshotService::class.java.canonicalName
            // A missing ACCESSIBILITY_ENABLED setting counts as 0, so the list of enabled services
            // is then never read.
            enable = try {
                Settings.Secure.getInt(
                    context.applicationContext.contentResolver,
                    Settings.Secure.ACCESSIBILITY_ENABLED
                )
            } catch (e: Settings.SettingNotFoundException) {
                Log.e("", "Error finding setting, default accessibility to not found: " + e.message)
                0
            }
            // The setting holds colon-separated entries; for example,
            // "a/b.X:com.example/com.example.Svc" splits into two entries and matches on the
            // second.
            val colonSplitter = TextUtils.SimpleStringSplitter(':')
            if (enable == 1) {
                val settingValue = Settings.Secure.getString(
                    context.applicationContext.contentResolver,
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
                )
                // A null setting value, like a list without a match, leaves the method returning
                // false.
                if (settingValue != null) {
                    colonSplitter.setString(settingValue)
                    while (colonSplitter.hasNext()) {
                        val accessibilityService = colonSplitter.next()
                        if (accessibilityService == serviceName) {
                            return true
                        }
                    }
                }
            }
            return false
        }
        return true
    }

    //跳转服务界面
    fun openAppSettings(activity: FragmentActivity) {
        // The screen is started from the application context, which is why FLAG_ACTIVITY_NEW_TASK
        // is added; a start from a non-activity context needs a new task.
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", activity.applicationContext.packageName, null)
        intent.data = uri
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.applicationContext.startActivity(intent)
    }

    //通知权限
    fun openNotificationSettings(activity: FragmentActivity) {
        try {
            // Below O on devices matched by the helper check, a vendor status bar notification
            // settings activity is opened by its explicit component; if that start throws, the
            // error is printed and no other screen opens.
            if (VivoUtils.isVivoDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                val intent = Intent()
                intent.component = ComponentName(
                    "com.android.systemui",
                    "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity"
                )
                try {
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {

                //其他系统使用通知管理界面
                val intent = Intent()
                // From O the public action with EXTRA_APP_PACKAGE is used; below O the same action
                // string is sent with app_package and app_uid extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(
                        Settings.EXTRA_APP_PACKAGE,
                        activity.packageName
                    )
                    intent.putExtra(
                        Settings.EXTRA_CHANNEL_ID,
                        activity.applicationInfo.uid
                    )
                } else {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    intent.putExtra("app_package", activity.packageName)
                    intent.putExtra("app_uid", activity.applicationInfo.uid)
                }

                // Started for result with code 114, so the activity can recognize the return from
                // this screen.
                activity.startActivityForResult(intent, 114)
            }
        } catch (e: Exception) {
            // Any exception outside the inner try, such as no activity handling the intent, opens
            // the app details screen instead; an exception from this start is not caught.
            val localIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", activity.packageName, null)
            localIntent.data = uri
            activity.startActivity(localIntent)
        }
    }

    //权限界面开启 activity
    fun requestOverlayPermission(activity: FragmentActivity) {
        try {
            // From M the platform overlay screen for this package is opened, except on devices
            // matched by the helper check below Q, whose helper gets the same request code 112.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (VivoUtils.isVivoDevice() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    VivoUtils.requestVivoOverlay(activity, 112)
                } else {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + activity.packageName)
                    )
                    activity.startActivityForResult(
                        intent,
                        112
                    )
                }
            } else {
                // Below M there is no platform overlay screen, so the vendor checks are tried in
                // order and the first match opens its own screen; unmatched devices get the app
                // details screen.
                if (MiuiPermissionHelper.isMiui()) {
                    MiuiPermissionHelper.requestPermission(activity.applicationContext)
                } else if (HarmonyUtils.isHarmony()) {
                    HarmonyUtils.requestPermission(activity.applicationContext)
                } else if (Build.BRAND.equals("Meizu", ignoreCase = true)) {
                    val context = activity.applicationContext
                    val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                    intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
                    intent.putExtra("packageName", context.packageName)
                    // The vendor security activity is started from the application context, which
                    // is why the new-task flag is set.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } else if (DeviceUtils.isOppoDevice()) {
                    DeviceUtils.requestOppo(activity.applicationContext)
                } else {
                    openAppSettings(activity)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as a missing vendor activity, ends on the app details screen.
            e.printStackTrace()
            openAppSettings(activity)
        }
    }

    /**
     * 申请权限
     */
    fun showOverlayPermissionDialog(activity: FragmentActivity, callback: DialogUtils.DialogCallback) {
        // The app label is formatted into the message; if reading the label throws, null is passed
        // as the format argument instead.
        val message: String = activity.resources.getString(
            R.string.app_permission_start_request_content,
            try {
                activity.packageManager.getApplicationLabel(activity.applicationInfo)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        )
        val title = activity.resources.getString(R.string.dialog_permission_title)
        val open = activity.resources.getString(R.string.dialog_open)
        val cancel = activity.resources.getString(R.string.cancel)
        DialogUtils.showIconDialog(
            activity,
            title,
            message,
            open,
            cancel,
            0,
            callback
        )
    }

    // From API 33 the storage permissions grant nothing; reading the pictures takes READ_MEDIA_IMAGES.
    var storagePermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES) else arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * Works like the overlay dialog but takes any Context and uses fixed texts with no app label;
     * the callback goes unchanged to DialogUtils.
     */
    fun showNotificationPermissionDialog(context: Context, callback: DialogUtils.DialogCallback) {
        val title = context.resources.getString(R.string.dialog_permission_title)
        val message = context.resources.getString(R.string.dialog_notification_text)
        val leftText = context.resources.getString(R.string.dialog_open)
        val rightText = context.resources.getString(R.string.cancel)
        DialogUtils.showIconDialog(
            context,
            title,
            message,
            leftText,
            rightText,
            1,
            callback
        )
    }


}
