package com.bratalia.longscreenshot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the program in its host: resolves the manifest's MAIN/LAUNCHER activity, starts it under Robolectric,
 * follows the activities it starts while the main looper runs for -Dlaunch.seconds (default 5), then prints the
 * resumed activity with the texts it shows and saves a PNG of its window to target/screens/.
 * With -Dlaunch.returning=true the user has agreed to the privacy policy on an earlier launch.
 * Run: mvn -q test -Dtest=ProgramLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.seconds=N] [-Dlaunch.returning=true]
 */
@RunWith(RobolectricTestRunner::class)
class ProgramLauncher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("launch.returning") == "true") {
            app.getSharedPreferences("tools_config", 0).edit().putInt("first_in", 1).commit()
        }
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(main, 0).firstOrNull()?.activityInfo
        if (info == null) {
            println("launcher: no launcher activity is declared in the manifest")
            return
        }
        @Suppress("UNCHECKED_CAST")
        var current: Activity = Robolectric.buildActivity(
            Class.forName(info.name) as Class<Activity>, main.setClassName(app, info.name)).setup().get()
        val seconds = System.getProperty("launch.seconds", "5").toLong()
        repeat(seconds.toInt() * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val next = shadowOf(app).nextStartedActivity ?: shadowOf(current).nextStartedActivity
            val name = next?.component?.className
            if (name != null && name.startsWith("com.bratalia")) {
                @Suppress("UNCHECKED_CAST")
                current = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, next).setup().get()
            }
        }
        println("launcher: resumed activity ${current.javaClass.name}")
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val root = dialog?.window?.decorView ?: current.window.decorView
        if (dialog != null) println("launcher: a dialog is showing")
        texts(root).forEach { println("launcher: text: $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${current.javaClass.simpleName}.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("launcher: screen saved to ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
