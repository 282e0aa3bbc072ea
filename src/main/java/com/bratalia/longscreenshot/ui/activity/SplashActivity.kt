/*
 * Launch screen that either shows a full-screen, non-cancelable privacy dialog on first run or
 * schedules a countdown task, and then opens MainActivity. Every jump goes through toMainActivity,
 * which is gated by isCanJump; onResume and onPause toggle it so the jump happens only while the
 * activity is in the foreground.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.WindowManager
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseActivity
import privacy.DialogBuilder

class SplashActivity : BaseActivity() {
    /**
     * Two-step gate: the first toMainActivity call only arms it, the next one jumps. Example:
     * after onResume sets it true, the timer's call jumps; if the app is paused first, the timer's
     * call just sets it true and the next onResume performs the jump.
     */
    var isCanJump = false
    /**
     * When the launch intent passes false, the splash finishes without opening MainActivity.
     */
    var isIcon = true
    var retryTask: SplashTimerTask? = null
    var countdownTask: SplashTimerTask? = null
    var retryCount: Int = 0
    var countdownSeconds: Int = 3
    var isShowHalfSplash: Boolean = false

    override fun initView() {
        isIcon = intent.getBooleanExtra("isIcon", true)
        if (retryTask == null) {
            retryTask = SplashTimerTask(this, 0)
        }

        val prefs = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
        // 首次启动先弹出隐私政策对话框
        if (prefs.getInt("first_in", 0) == 0) {
            val dialogBuilder = DialogBuilder(this, getString(R.string.privacy_policy_dialog2_content))
            dialogBuilder.callback = PrivacyPolicyCallback(this)
            dialogBuilder.dialog = dialogBuilder.builder.setView(dialogBuilder.view).create()
            dialogBuilder.dialog.setCanceledOnTouchOutside(false)
            dialogBuilder.dialog.setCancelable(false)
            val attributes = dialogBuilder.dialog.window!!.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes.gravity = Gravity.CENTER
            dialogBuilder.dialog.window!!.attributes = attributes
            dialogBuilder.dialog.show()
        } else {
            try {
                // Set before scheduling so MainActivity receives true in the "isShowHalfSplash"
                // extra on this path; if scheduling throws, a jump is attempted at once.
                isShowHalfSplash = true
                countdownTask = SplashTimerTask(this, 1)
                runDelayed(countdownTask!!, 0)
            } catch (e: Exception) {
                e.printStackTrace()
                toMainActivity()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_splash


    fun toMainActivity() {
        if (isCanJump) {
            if (isIcon) {
                val intent = Intent(this@SplashActivity, MainActivity::class.java)
                intent.putExtra("isSplash", true)
                intent.putExtra("isShowHalfSplash",isShowHalfSplash)
                startActivity(intent)
            }
            finish()
        } else {
            isCanJump = true
        }
    }


    override fun onPause() {
        super.onPause()
        isCanJump = false
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        if (isCanJump) {
            toMainActivity()
        }
        isCanJump = true
        UMPostUtils.onActivityResume(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back key presses skip super.onKeyDown and are reported as unhandled.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else super.onKeyDown(keyCode, event)
    }
}
