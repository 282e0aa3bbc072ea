package com.bratalia.longscreenshot

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.bratalia.longscreenshot.base.BaseApp
import com.zenvivel.umlibrary.UMPostUtils

/**
 * The application: it watches the process coming back to the foreground for the hot restart, and
 * starts what the privacy consent unlocks once it was given.
 */
class App : BaseApp() {

    /** Watches the process coming back to the foreground. */
    val processObserver = ProcessLifecycleObserver(this)

    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                processObserver.topActivityName = activity.localClassName
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        if (getSharedPreferences("tools_config", Context.MODE_PRIVATE).getInt("first_in", 0) == 1) initialize()
    }

    /** Starts what the privacy consent unlocks: the analytics reports. */
    fun initialize() {
        UMPostUtils.started = true
    }
}
