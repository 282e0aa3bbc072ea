// Stand-in for the maker's analytics library (com.zenvivel.umlibrary, a wrapper of an analytics SDK), which
// cannot be had here: it writes each report to the log once the privacy consent has started it, and sends
// nothing anywhere.
package com.zenvivel.umlibrary

import android.app.Activity
import android.content.Context
import android.util.Log

object UMPostUtils {

    /** Set by the app once the user has agreed to the privacy policy. */
    var started = false

    private fun report(what: String) {
        if (started) Log.i("UMPostUtils", what)
    }

    fun onEvent(context: Context, event: String) = report("event $event")

    fun onEventMap(context: Context, event: String, values: Map<String, String>) = report("event $event $values")

    fun onActivityResume(activity: Activity) = report("resume ${activity.localClassName}")

    fun onActivityPause(activity: Activity) = report("pause ${activity.localClassName}")

    fun onFragmentResume(context: Context, name: String) = report("resume $name")

    fun onFragmentPause(context: Context, name: String) = report("pause $name")

    fun submitPolicyGrant(context: Context, granted: Boolean) = Log.i("UMPostUtils", "policy granted: $granted")

    fun onKillProcess(context: Context) = report("process ends")
}
