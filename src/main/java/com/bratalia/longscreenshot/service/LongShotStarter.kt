/*
 * Gates the media-projection request on background-launch permission, then starts
 * GetMediaProjectionActivity in a new task with isLong passed as "is_long". On MIUI, on Vivo with
 * Android P or later, and on Huawei ROMs where the ohos class loads and the Harmony version is
 * above 2, a failed check shows a long toast and returns. Other devices go straight to the launch.
 */
package com.bratalia.longscreenshot.service

import android.content.Intent
import android.os.Build
import android.widget.Toast
import com.bratalia.longscreenshot.ui.activity.GetMediaProjectionActivity
import device.HarmonyUtils
import device.MiuiPermissionHelper
import device.VivoUtils

// Checks the background-launch permission, then starts GetMediaProjectionActivity with the long-shot flag.
class LongShotStarter(
    private val service: FloatButtonService,
    private val isLong: Boolean
) : Runnable {
    override fun run() {
        if (MiuiPermissionHelper.isMiui()) {
            if (!MiuiPermissionHelper.canBackgroundStart(service.applicationContext)) {
                Toast.makeText(service.applicationContext, "需要开启后台弹出界面权限", Toast.LENGTH_LONG).show()
                return
            }
        } else if (VivoUtils.isVivoDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only a state of exactly 1 blocks; any other state reaches the launch.
            if (VivoUtils.getBgStartPermissionState(service.applicationContext) == 1) {
                Toast.makeText(service.applicationContext, "需要开启后台弹出界面权限", Toast.LENGTH_LONG).show()
                return
            }
        } else if (HarmonyUtils.isHuaweiRom()) {
            var isPermitted = false
            try {
                Class.forName("ohos.utils.system.SystemCapability")
                isPermitted = true
            } catch (e: Exception) {
            }
            // If Class.forName threw, isPermitted is still false, so the popup check is skipped
            // and the activity starts anyway.
            if (isPermitted && HarmonyUtils.getHarmonyVersionCode().toInt() > 2) {
                if (!HarmonyUtils.canShowBackgroundPopup(service)) {
                    Toast.makeText(service.applicationContext, "需要开启后台弹窗权限", Toast.LENGTH_LONG).show()
                    return
                }
            }
        }
        val intent = Intent(service, GetMediaProjectionActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("is_long", isLong)
        service.startActivity(intent)
    }
}
