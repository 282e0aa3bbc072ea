/*
 * Handles the two answers of the privacy dialog on SplashActivity. Agreeing stores the choice,
 * initializes App and starts the splash countdown, while rejecting reports the refusal and
 * finishes every activity in the task.
 */
package com.bratalia.longscreenshot.ui.activity

import android.content.Context
import androidx.core.content.edit
import privacy.DialogBuilder
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.App

class PrivacyPolicyCallback(val activity: SplashActivity) : DialogBuilder.PolicyListener {
    override fun onPolicyAgreed() {
        activity.applicationContext.getSharedPreferences(
            "tools_config", Context.MODE_PRIVATE
        ).edit {
            putInt("first_in", 1)
        }
        UMPostUtils.submitPolicyGrant(activity.applicationContext, true)
        (activity.application as App).initialize()
        try {
            activity.isShowHalfSplash = true
            // Mode 1 is the countdown, and it is kept on the activity so the task can reschedule
            // and remove itself.
            activity.countdownTask = SplashTimerTask(activity, 1)
            activity.runDelayed(activity.countdownTask!!, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            // If starting the countdown fails, the app still goes straight to the main activity.
            activity.toMainActivity()
        }
    }

    override fun onPolicyRejected() {
        UMPostUtils.submitPolicyGrant(activity.applicationContext, false)
        UMPostUtils.onKillProcess(activity.applicationContext)
        activity.finishAffinity()
    }
}
