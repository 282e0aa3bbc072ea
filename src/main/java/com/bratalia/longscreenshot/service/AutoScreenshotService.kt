/*
 * Runs a long-screenshot session as an accessibility service, collecting frames while the screen
 * is swiped upward. A start_auto_action intent measures the display and starts ScreenCapturer with
 * screenshotCallback. Each onBitmap stores the frame and posts captureRunnable, and performSwipe
 * drags the content. When a gesture completes, performGesture's callback checks whether a
 * TYPE_VIEW_SCROLLED event set scrolled. If not, or once 15 frames are held, showResult stops
 * capture, stores the frames in AppViewModel and starts StitchActivity. The handler, the bitmaps
 * list and the scrolled flag are shared by these callbacks.
 */
package com.bratalia.longscreenshot.service

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.GestureDescription
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.ui.activity.StitchActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import app.image.ScreenCapturer
import app.overlay.AutoShotController
import java.lang.ref.SoftReference

class AutoScreenshotService : AccessibilityService() {

    var floatButton: AutoShotController? = null
    var captureRunnable: AutoShotRunnable? = null
    val handler = Handler(Looper.getMainLooper())
    val bitmaps = ArrayList<Bitmap>()
    /**
     * Obtained lazily from BaseApp's getAppViewModelProvider on first use; throws
     * NullPointerException if the Application is not a BaseApp.
     */
    val viewModel: AppViewModel by lazy {
        val app = application as? BaseApp ?: throw NullPointerException(
            "你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法"
        )
        app.getAppViewModelProvider()[AppViewModel::class.java]
    }
    var screenWidth = DEFAULT_VALUE
    var screenHeight = DEFAULT_VALUE
    /**
     * End height of each swipe, set to 0.15 of the screen height on start and also passed to
     * StitchActivity as top_index.
     */
    var swipeY = DEFAULT_VALUE.toFloat()
    /**
     * Set by a scroll event and cleared after each completed gesture that saw one; completing with
     * it still false means nothing scrolled.
     */
    var scrolled = false
    val isAndroidP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val screenshotCallback = ScreenshotCallback()

    /**
     * Drags from the horizontal centre at 80% of the height to (width − 300, swipeY) over 1000 ms,
     * e.g. on a 1080x2400 screen from (540, 1920) to (780, 360); below Android N nothing is
     * dispatched.
     */
    fun performSwipe(service: AutoScreenshotService) {
        try {
            val path = Path()
            val x = (service.screenWidth / 2).toFloat()
            path.moveTo(
                x, (service.screenHeight - (service.screenHeight * 0.2)).toFloat()
            )
            path.lineTo((service.screenWidth - 300).toFloat(), service.swipeY)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val stroke = GestureDescription.StrokeDescription(path, 0, 1000)
                service.performGesture(GestureDescription.Builder().addStroke(stroke).build())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    fun performGesture(description: GestureDescription) {
        // dispatchGesture calls back on the main thread when the handler is null, so a helper
        // thread is made only when this runs off the main looper.
        val callbackHandler = if (Looper.myLooper() == Looper.getMainLooper()) {
            null
        } else {
            val handlerThread = HandlerThread("ges")
            handlerThread.start()
            Handler(handlerThread.looper)
        }
        dispatchGesture(
            description,
            object : AccessibilityService.GestureResultCallback() {
                override fun onCompleted(gestureDescription: GestureDescription) {
                    // Below Android P, isAndroidP is false, so every completed gesture takes the
                    // else branch and the loop continues.
                    if (!scrolled && isAndroidP) {
                        // 已到达底部
                        UMPostUtils.onEvent(applicationContext, "autoshot_auto_stop")
                        Toast.makeText(applicationContext, "已到达底部", Toast.LENGTH_LONG).show()
                        Log.e("AutoScreenshotService", "已到达底部")
                        showResult(this@AutoScreenshotService)
                    } else {
                        // Cleared so the next check sees only scrolls from the next swipe; if the
                        // session ends first, stopCapture's removeCallbacksAndMessages drops both
                        // posts.
                        scrolled = false
                        handler.postDelayed(AutoShotRunnable(this@AutoScreenshotService, 2), 300)
                        handler.postDelayed(FlagToggleRunnable(0), 500)
                    }
                }
                override fun onCancelled(gestureDescription: GestureDescription) {}
            }, callbackHandler
        )
        callbackHandler?.looper?.quitSafely()
    }

    fun showResult(service: AutoScreenshotService) {
        service.stopCapture()
        // This is the service's own list, not a copy, so clearing it below also empties bitmaps.
        val copyBitmaps = service.bitmaps
        // One frame or none can't be stitched and takes the failure path; FLAG_ACTIVITY_NEW_TASK
        // is required to start an activity from a service.
        if (copyBitmaps.size > 1) {
            service.viewModel.bitmaps.value = copyBitmaps
            val intent = Intent(
                service.applicationContext, StitchActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("top_index", service.swipeY.toInt())
            service.startActivity(intent)
            return
        }
        service.viewModel.recycleBitmaps()
        copyBitmaps.clear()
        Toast.makeText(
            service.applicationContext,
            service.resources.getString(R.string.text_shot_fail_points),
            Toast.LENGTH_SHORT
        ).show()
    }

    fun initCapture() {
        ScreenCapturer.instance.also { it.contextRef = SoftReference(applicationContext) }
        ScreenCapturer.instance.start(
            viewModel.launchIntent,
            viewModel.pendingCount,
            screenshotCallback
        )
    }

    /**
     * Works in order: removes the floating button view, cancels pending capture work, broadcasts
     * types 0 and 5 on floatbtn_service_action, releases the capturer, then drops every queued
     * handler message.
     */
    fun stopCapture() {
        floatButton?.let {
            try {
                if (it.isShowing) {
                    it.windowManager!!.removeView(it.longButtonView)
                }
                it.isShowing = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        captureRunnable?.let { handler.removeCallbacks(it) }
        val broadcast = Intent("floatbtn_service_action")
        broadcast.putExtra("floatbtn_service_type", 0)
        applicationContext.sendBroadcast(broadcast)
        val broadcastPoint = Intent("floatbtn_service_action")
        broadcastPoint.putExtra("floatbtn_service_type", 5)
        applicationContext.sendBroadcast(broadcastPoint)

        ScreenCapturer.instance.release()
        // A null token removes every pending callback and message, including the follow-ups posted
        // in performGesture.
        handler.removeCallbacksAndMessages(null)
        // Only on API 30 exactly does stopping also stop and disable the service.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            stopSelf()
            disableSelf()
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        // Only on Android P and later does a scroll event mark the current swipe as having moved
        // content.
        if (isAndroidP && AccessibilityEvent.eventTypeToString(event.eventType) == "TYPE_VIEW_SCROLLED") {
            scrolled = true
        }
    }

    override fun onInterrupt() {
        Log.e("AutoScreenshotService", "onInterrupt")
        Toast.makeText(
            applicationContext, "截屏服务中断，请重试", Toast.LENGTH_SHORT
        ).show()
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        Log.e("AutoScreenshotService", "onServiceConnected")
        UMPostUtils.onEvent(applicationContext, "accessibility_on")
    }
    override fun onUnbind(intent: Intent?): Boolean {
        Log.e("AutoScreenshotService", "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.action == "start_auto_action") {
                try {
                    val windowManager = applicationContext.getSystemService(WINDOW_SERVICE) as WindowManager
                    val point = Point()
                    windowManager.defaultDisplay.getSize(point)
                    screenWidth = point.x
                    screenHeight = point.y
                    // Example: a 2400-pixel-tall display gives a swipeY of 360.
                    swipeY = (screenHeight * 0.15).toFloat()
                    initCapture()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(applicationContext, "截屏出现异常，请重试", Toast.LENGTH_SHORT)
                        .show()
                    stopCapture()
                    stopSelf()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        disableSelf()
                    }
                }
            } else if (intent.action == "stop_auto_action") {
                stopSelf()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    disableSelf()
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    inner class ScreenshotCallback : ScreenCapturer.ShotListener {
        override fun onStarted() {
            sendBroadcast(Intent("floatbtn_service_action").also {
                it.putExtra("floatbtn_service_type", 6)
            })
            // Created once per service instance and reused by every later session.
            if (captureRunnable == null) {
                captureRunnable = AutoShotRunnable(this@AutoScreenshotService, 1)
            }
            val controller = AutoShotController(applicationContext)
            floatButton = controller
            try {
                // isShowing is set before addView; stopCapture checks it to decide whether to
                // remove the view.
                if (!controller.isShowing) {
                    controller.isShowing = true
                    controller.longButtonView.isFocusable = false
                    controller.windowManager!!.addView(controller.longButtonView, controller.layoutParams)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            floatButton!!.callback = AutoShotListener(this@AutoScreenshotService)
        }

        override fun onStartFailed() {
            handler.post(AutoShotRunnable(service = this@AutoScreenshotService, type = 0))
        }

        override fun onError() {
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.text_shot_error),
                Toast.LENGTH_SHORT
            ).show()
            stopCapture()
        }

        override fun onSavedWithBitmap(fileImagePath: String, bitmap: Bitmap) {}

        override fun onSaved(fileImagePath: String) {}

        override fun onBitmap(bitmap: Bitmap) {
            bitmaps.add(bitmap)
            // Caps a session at 15 frames: the 15th ends it through showResult instead of
            // scheduling another capture.
            if (bitmaps.size < 15) {
                floatButton?.longButtonView?.visibility = View.VISIBLE
                handler.postDelayed(captureRunnable!!, 300)
            } else {
                Toast.makeText(applicationContext, "已到达最大截图数量", Toast.LENGTH_LONG).show()
                showResult(this@AutoScreenshotService)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
