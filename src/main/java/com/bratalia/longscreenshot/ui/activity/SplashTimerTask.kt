package com.bratalia.longscreenshot.ui.activity

class SplashTimerTask(
    val activity: SplashActivity,
    val mode: Int
) : Runnable {
    override fun run() {
        when(mode) {
            // Retries every 500 ms, at most five times, before moving on
            0 -> {
                // Once five retries have run, the flag is forced so the move to the main screen no
                // longer waits on anything else.
                if (activity.retryCount >= 5) {
                    activity.isCanJump = true
                    activity.toMainActivity()
                } else {
                    activity.retryCount++
                    activity.runDelayed(activity.retryTask!!, 500)
                }
            }
            // Counts down once a second and moves on when one is left
            else -> {
                // Checked before decrementing, so a count of 1 moves on straight away with no
                // further one-second wait.
                if (activity.countdownSeconds == 1) {
                    // Clears any pending copy of this task so it cannot fire again after leaving.
                    activity.handler.removeCallbacks(activity.countdownTask!!)
                    activity.toMainActivity()
                } else {
                    activity.countdownSeconds--
                    activity.runDelayed(activity.countdownTask!!, 1000)
                }
            }
        }
    }
}
