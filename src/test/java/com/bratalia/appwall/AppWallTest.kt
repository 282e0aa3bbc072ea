/*
 * Robolectric tests of the app-wall screen. A RecommendationServer maps this package to a page
 * URL, and the tests check what the X5 web view loads, the progress bar, the refresh view and the
 * toasts. The @Before method points AppWallConfig's wallUrl at a server that knows this package,
 * and the @After method closes that server. Loading finishes off the main thread, so waitFor pumps
 * the main looper until a condition holds.
 */
package com.bratalia.appwall

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zenvivel.webview.x5.X5WebView
import lib.wall.config.AppWallConfig
import lib.wall.config.RecommendationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AppWallTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: RecommendationServer

    @Before
    fun serve() {
        // The page URL the wall is expected to load is the one mapped to this package.
        server = RecommendationServer(mapOf(app.packageName to "https://wall.local/${app.packageName}"))
        AppWallConfig.getInstance().wallUrl = server.wallUrl
    }

    @After
    fun stop() = server.close()

    /**
     * Gives up after 10 s without failing, so a condition that never holds shows up in the
     * assertions that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * setup() takes the activity through create, start and resume, and the lookup starts from
     * there.
     */
    private fun open(): AppWallActivity = Robolectric.buildActivity(AppWallActivity::class.java).setup().get()

    private fun web(activity: AppWallActivity) = activity.findViewById<X5WebView>(R.id.app_wall_x5)

    private fun refresh(activity: AppWallActivity) = activity.findViewById<TextView>(R.id.app_wall_refresh)

    @Test
    fun theWallLoadsTheRecommendedPageAndShowsItsProgress() {
        val activity = open()
        assertEquals("精品推荐", activity.findViewById<TextView>(R.id.app_wall_title).text)
        waitFor { shadowOf(web(activity)).lastLoadedUrl != null }
        assertEquals("https://wall.local/${app.packageName}", shadowOf(web(activity)).lastLoadedUrl)
        // After a good answer the refresh view stays hidden.
        assertEquals(View.GONE, refresh(activity).visibility)

        val progress = activity.findViewById<ProgressBar>(R.id.webview_progressbar)
        // Progress below 100 shows the bar at that value, and 100 hides it.
        shadowOf(web(activity)).webChromeClient!!.onProgressChanged(web(activity), 40)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        shadowOf(web(activity)).webChromeClient!!.onProgressChanged(web(activity), 100)
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun storeAndChatLinksGoToTheSystem() {
        val activity = open()
        waitFor { shadowOf(web(activity)).lastLoadedUrl != null }
        // A market: URL returns true and starts an activity with that URL as its data; an https
        // link returns false, so the web view loads it itself.
        val client = shadowOf(web(activity)).webViewClient!!
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(web(activity), "market://details?id=x"))
        assertEquals("market://details?id=x", shadowOf(activity).nextStartedActivity.dataString)
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(web(activity), "https://wall.local/next"))
    }

    @Test
    fun anotherStatusShowsTheServicesMessageAndRefreshAsksAgain() {
        // The map starts empty, so this server has no page for the package: the wall shows the
        // refresh view and a toast and loads nothing.
        val pages = HashMap<String, String>()
        val later = RecommendationServer(pages)
        AppWallConfig.getInstance().wallUrl = later.wallUrl
        val activity = open()
        waitFor { refresh(activity).visibility == View.VISIBLE }
        assertEquals("暂无推荐", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(web(activity)).lastLoadedUrl)

        // The entry added to the same map before the click lets the second request find a page,
        // and the refresh view hides again.
        pages[app.packageName] = "https://wall.local/later"
        refresh(activity).performClick()
        waitFor { shadowOf(web(activity)).lastLoadedUrl != null }
        assertEquals(View.GONE, refresh(activity).visibility)
    }

    @Test
    fun anEmptyOrBrokenAnswerSaysTheServiceIsBusy() {
        // A raw socket on a free port serves up to two connections; each one's request headers are
        // read up to the blank line, then a 200 answer whose body is not JSON is written.
        val broken = ServerSocket(0)
        thread(isDaemon = true) {
            repeat(2) {
                broken.accept().use { client ->
                    val reader = client.getInputStream().bufferedReader()
                    while (reader.readLine()?.isNotEmpty() == true) Unit
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\nConnection: close\r\n\r\nnot json".toByteArray())
                }
            }
        }
        AppWallConfig.getInstance().wallUrl = "http://127.0.0.1:${broken.localPort}/?"
        val activity = open()
        // The refresh view appearing is the sign that the broken answer has been handled.
        waitFor { refresh(activity).visibility == View.VISIBLE }
        assertEquals("服务繁忙 请稍后再试", ShadowToast.getTextOfLatestToast())
        broken.close()
    }

    @Test
    fun withoutANetworkTheWallSaysSo() {
        // With no active network the toast is already there right after open, with no waiting, and
        // no page is loaded.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val activity = open()
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(web(activity)).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInThePageHistoryThenCloses() {
        val activity = open()
        waitFor { shadowOf(web(activity)).lastLoadedUrl != null }
        // Two history entries give the page somewhere to go back to: the first back press calls
        // goBack once and keeps the activity open.
        shadowOf(web(activity)).pushEntryToHistory("https://wall.local/a")
        shadowOf(web(activity)).pushEntryToHistory("https://wall.local/b")
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        assertEquals(1, shadowOf(web(activity)).goBackInvocations)
        // After the back view is clicked, the next back press finishes the activity.
        activity.findViewById<View>(R.id.app_wall_back).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
