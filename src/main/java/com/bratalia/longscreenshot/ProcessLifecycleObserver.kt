/*
 * Relaunches a screen when the app comes back to the foreground after spending long enough in the
 * background. onStop records the time, and the next onStart compares the seconds elapsed with a
 * threshold read from SwitchModelConfig. Hot mode 1 starts SplashActivity and hot mode 2 starts
 * FullVideoActivity. topActivityName is never set in this class; its last dot-separated segment is
 * checked against the excluded names. The first onStart only clears showIcon.
 */
package com.bratalia.longscreenshot

import android.content.Intent
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bratalia.longscreenshot.ui.activity.FullVideoActivity
import com.bratalia.longscreenshot.ui.activity.SplashActivity
import com.zenvivel.switchmodel.SwitchModelConfig

class ProcessLifecycleObserver(val app:App) : DefaultLifecycleObserver {
    /**
     * Stays 0 until the first onStop.
     */
    private var lastStopTime: Long = 0

    /**
     * If it is null or empty, nothing is relaunched.
     */
    var topActivityName:String? = null
    /**
     * After the first onStart it is always false, so the "isIcon" extra is always false.
     */
    var showIcon = true

    /**
     * Compared exactly with the simple class name.
     */
    private var excludedActivities = arrayOf("SplashActivity")  //热启动要排除的类


    override fun onCreate(owner: LifecycleOwner) {
        Log.e("AppObserver", "onCreate")
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.e("AppObserver", "onResume")
    }

    private var hotTime = 1
    override fun onStart(owner: LifecycleOwner) {
        if (showIcon){
            showIcon = false  //第一次onStart不触发热启动
        }else{
            try {
                val hotMode = SwitchModelConfig.getInstance().getHotMode(app)
                hotTime = SwitchModelConfig.getInstance().getHotTime(app)
                val currentTime: Long = System.currentTimeMillis()
                // Integer division truncates, so 4999 ms gives 4, and with hotTime 4 the check 4 >
                // 4 fails.
                val secondsAway = (currentTime - lastStopTime) / 1000
                // A hotTime of zero or less turns relaunching off.
                if (secondsAway > hotTime && hotTime > 0) { //app处于后台大于规定时间后才会触发热启动
                    if (!topActivityName.isNullOrEmpty()) {
                        topActivityName?.let {
                            val list = it.split(".")
                            var name : String? = null
                            if (list.isNotEmpty()) {
                                // "a.b.SplashActivity" gives "SplashActivity"; a name with no dot
                                // is used whole.
                                name = if (list.size > 1) list[list.size - 1] else list[0]
                            }
                            name?.let {
                                if (excludedActivities.contains(it)) {  //如果即将启动热启动的类包含在被排除启动的里面则不启动热启动
                                } else {
                                    var intent: Intent? = null
                                    // Any other mode leaves intent null, so nothing starts.
                                    if (hotMode == 1) {
                                        intent = Intent(app, SplashActivity::class.java)
                                        // Needed because the activity is started from the
                                        // application context, not from an activity.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("isIcon", showIcon)
                                    }else if (hotMode == 2){
                                        intent = Intent(app, FullVideoActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    }
                                    intent?.let {
                                        app.startActivity(it)
                                    }
                                }
                            }
                        }

                    }
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Log.e("AppObserver", "onStart")
    }


    override fun onPause(owner: LifecycleOwner) {
        Log.e("AppObserver", "onPause")
    }


    override fun onStop(owner: LifecycleOwner) {
        Log.e("AppObserver", "onStop")
        lastStopTime = System.currentTimeMillis()
    }
}
