/*
 * Runs one auto-shot step chosen by type. Type 0 checks background-launch permission on MIUI, on
 * Vivo with Android P or later, and on Huawei ROMs, then starts GetMediaProjectionActivity with
 * "is_auto" set to true. Type 1 asks the service to swipe. Any other value, including the 2 posted
 * by AutoShotListener, hides the long button.
 */
package com.bratalia.longscreenshot.service

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import com.bratalia.longscreenshot.ui.activity.GetMediaProjectionActivity
import device.HarmonyUtils
import device.MiuiPermissionHelper
import device.VivoUtils

// Runs one auto-screenshot step: requesting screen capture, performing a swipe, or hiding the float button.
class AutoShotRunnable(
    private val service: AutoScreenshotService,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // Only the first matching vendor branch runs; a failed check shows a long toast
                // and returns, so the activity is not started.
                if (MiuiPermissionHelper.isMiui()) {
                    if (!MiuiPermissionHelper.canBackgroundStart(service.applicationContext)) {
                        Toast.makeText(service.applicationContext, "需要开启后台弹出界面权限", Toast.LENGTH_LONG).show()
                        return
                    }
                } else if (VivoUtils.isVivoDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Only a state of exactly 1 blocks the launch; any other value falls through
                    // to the activity start.
                    if (VivoUtils.getBgStartPermissionState(service.applicationContext) == 1) {
                        Toast.makeText(service.applicationContext, "需要开启后台弹出界面权限", Toast.LENGTH_LONG).show()
                        return
                    }
                } else if (HarmonyUtils.isHuaweiRom()) {
                    var isPermitted = false
                    // The lookup succeeds only where that ohos class can be loaded; the empty
                    // catch leaves isPermitted false, so the popup check is skipped and the launch
                    // goes ahead.
                    try {
                        Class.forName("ohos.utils.system.SystemCapability")
                        isPermitted = true
                    } catch (e: Exception) {
                    }
                    // Both conditions must hold; a Harmony version code of 2 or less skips the
                    // popup check.
                    if (isPermitted && HarmonyUtils.getHarmonyVersionCode().toInt() > 2) {
                        if (!HarmonyUtils.canShowBackgroundPopup(service)) {
                            Toast.makeText(service.applicationContext, "需要开启后台弹窗权限", Toast.LENGTH_LONG).show()
                            return
                        }
                    }
                }
                val intent = Intent(service, GetMediaProjectionActivity::class.java)
                intent.putExtra("is_auto", true)
                // NEW_TASK is set because the activity is started from a service context rather
                // than from an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                service.startActivity(intent)
            }
            1 -> {
                service.performSwipe(service)
            }
            else -> {
                // The null-safe chain does nothing when floatButton or its longButtonView is null.
                service.floatButton?.longButtonView?.visibility = View.INVISIBLE
            }
        }
    }
}
