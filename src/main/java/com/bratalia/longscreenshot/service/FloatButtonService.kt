/*
 * Keeps a floating screenshot entry bubble on screen as a foreground service and drives either an
 * auto-screenshot path or a multi-frame long-screenshot path through the ScreenCapturer singleton.
 * onCreate posts the notification, registers a receiver for the app's own broadcasts, loads the
 * shutter sound and creates the FloatController. The receiver and onStartCommand then start
 * captures, switch the bubble mode or dismiss the floating views. For a long shot, startCapture(1)
 * sets isCapturing and hands the view model's launchIntent, pendingCount and floatCallback to
 * ScreenCapturer. onStarted then shows the control window and bubble, and onBitmap collects frames
 * until the series ends, when resetLongShot runs and the frames go to AppViewModel. The flags
 * isCapturing, stopPending, isBusy and currentMode, the frame list, and the ViewRegistry windows
 * tagged floatTag and captureTag are shared by all of these steps.
 */
package com.bratalia.longscreenshot.service

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaActionSound
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Vibrator
import android.graphics.PixelFormat
import android.graphics.Point
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import com.zenvivel.umlibrary.UMPostUtils
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.base.BaseApp
import com.bratalia.longscreenshot.ui.activity.AnimationUpdateHandler
import com.bratalia.longscreenshot.ui.activity.GetMediaProjectionActivity
import com.bratalia.longscreenshot.ui.viewmodel.AppViewModel
import com.tools.permissions.library.DOPermissions
import pub.devrel.easypermissions.EasyPermissions

import app.image.AnimationUpdateListener
import app.image.PulseInterpolator
import app.image.GlobalScreenshotView
import app.image.HideViewsListener
import utils.FileUtils
import app.image.PermissionUtils
import app.image.RemoveViewListener
import app.image.DelayInterpolator
import app.image.ScreenCapturer
import app.image.ScreenshotNotification
import app.image.ScreenshotStartListener

import java.lang.ref.SoftReference
import java.lang.reflect.Method

import floatcontrol.ViewCleaner
import floatmanager.ViewRegistry
import app.overlay.FloatController
import app.overlay.FloatWindowView

class FloatButtonService : Service() {
    /**
     * Tag under which addViewToWindowManager registers the entry bubble in ViewRegistry;
     * stopFloatFlow looks it up by this same value.
     */
    val floatTag = "FLOAT_TAG"
    /**
     * Tag that stopCaptureFlow looks up in ViewRegistry to dismiss the capture-flow window.
     */
    val captureTag = "FLOAT_CAPTURE"
    /**
     * Created once in onCreate; onStarted adds its floatView to the window manager and
     * resetLongShot removes it, both through non-null assertions, so it must exist before a long
     * shot starts.
     */
    var longButtonView: FloatController? = null

    /**
     * Control window of the running long shot, replaced by each onStarted; resetLongShot removes
     * its view but keeps the reference.
     */
    var floatWindow: FloatWindowView? = null
    /**
     * True while a long screenshot series runs; startCapture(1) sets it, onError clears it, and
     * onStarted and onBitmap branch on it.
     */
    var isCapturing: Boolean = false
    /**
     * Ends the series in onBitmap only together with isCapturing being false; resetLongShot clears
     * it.
     */
    var stopPending: Boolean = false
    /**
     * Bubble mode, 0 for auto and 1 for long, matching the icon choice in addViewToWindowManager;
     * only switchMode changes it.
     */
    var currentMode: Int = 0
    /**
     * Blocks a second notification long shot while one is pending; the receiver sets it, while
     * permission checks, errors, the reject intent and resetLongShot clear it.
     */
    var isBusy: Boolean = false
    val actionReceiver = ScreenshotActionReceiver()
    val shutterSound = MediaActionSound()
    val actionFilter = IntentFilter()
    /**
     * Frames of the current long shot, at most 15; onBitmap publishes this same instance to
     * appViewModel.bitmaps, so a later clear() here also empties that published list.
     */
    val capturedBitmaps: ArrayList<Bitmap> = ArrayList()
    /**
     * Resolved on first access from the application's shared ViewModel provider; throws
     * NullPointerException when the application is not a BaseApp.
     */
    val appViewModel: AppViewModel by lazy {
        val app = application as? BaseApp
            ?: throw NullPointerException("\u4f60\u7684Application\u6ca1\u6709\u7ee7\u627f\u6846\u67b6\u81ea\u5e26\u7684BaseApp\u7c7b\uff0c\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528getAppViewModel\u8be5\u65b9\u6cd5")
        app.getAppViewModelProvider().get(AppViewModel::class.java)
    }
    /**
     * Main-looper handler for every delayed UI step, such as the 500 ms bubble re-add and the
     * FloatTaskRunnable posts.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 检查存储权限（33以下需要），未授权时打开MediaProjection界面
     */
    fun checkStoragePermission(): Boolean {
        // Returns true when capture may go on; isBusy is cleared first on every call, so a blocked
        // request never leaves the guard set. Only API 23 to 32 need a runtime storage check, and
        // all other levels return true at once.
        isBusy = false
        // 33以下需要动态申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测存储权限是否已申请，若未申请则打开MediaProjection界面申请权限
            DOPermissions.getInstance()
            // When storage permission is missing, GetMediaProjectionActivity is opened with
            // is_storage set and false is returned, so callers stop the capture.
            if (!EasyPermissions.hasPermissions(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //需要申请 MediaProjection 再申请权限
                val permissionIntent =
                    Intent(this@FloatButtonService, GetMediaProjectionActivity::class.java)
                // NEW_TASK is required because the activity is started from a service context.
                permissionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                permissionIntent.putExtra("is_storage", true)
                startActivity(permissionIntent)
                return false
            }
        }
        return true
    }

    /**
     * Binding is not supported; the service is driven only by start intents and broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The notification must be built by showNotification before startForeground, because the
     * notification!! below fails with a null notification.
     */
    override fun onCreate() {
        super.onCreate()
        // 创建通知
        ScreenshotNotification.getInstance()
            .showNotification(
                applicationContext, applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                    .getBoolean("notice_switch", true)
            )

        // 开启通知显示
        startForeground(
            ScreenshotNotification.getInstance().notificationId,
            ScreenshotNotification.getInstance().notification!!
        )

        // 注册广播监听
        actionFilter.addAction("floatbtn_service_action")
        // The receiver dispatches on these three actions; the reject action is also handled in
        // onStartCommand.
        actionFilter.addAction("floatbtn_service_notification_long_screenshot")
        actionFilter.addAction("media_permission_reject")
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(actionReceiver, actionFilter)
        }
        // 声音初始化
        shutterSound.load(MediaActionSound.SHUTTER_CLICK)
        // 监听水泡控件
        if (longButtonView == null) {
            // The null check keeps one controller for the service's lifetime; the long-shot
            // callbacks use it with non-null assertions.
            longButtonView = FloatController(applicationContext)
        }
        // 保存context，给单例使用
        ScreenCapturer.instance.contextRef =
            SoftReference(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 释放bitmap缓存
        capturedBitmaps.clear()
        // Frames are dropped from the local list first, then the view model recycles its bitmaps.
        appViewModel.recycleBitmaps()
        // cancelAll removes every notification this app posted, not only the foreground one.
        ScreenshotNotification.getInstance().notificationManager?.cancelAll()
        // The receiver was registered in onCreate, so unregistering here keeps each register
        // paired with one unregister.
        unregisterReceiver(actionReceiver)
        shutterSound.release()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With a stored projection intent, any start intent that has an action begins a long shot
        // directly. Without one, only the reject action matters, and it just clears isBusy so the
        // notification can start again.
        if (appViewModel.launchIntent != null) {
            // 使用已经存在的launchIntent进行开启MediaProjection
            if (intent?.action != null) {
                // 开启长截图
                startLongShot()
            }
        } else {
            // 拒绝录屏权限时重置状态
            if (intent != null && intent.action == "media_permission_reject") {
                isBusy = false
            }
        }
        // 同步通知显示与通知栏设置状态
        ScreenshotNotification.getInstance()
            .showNotification(
                applicationContext,
                applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                    .getBoolean("notice_switch", true)
            )
        // The notification is refreshed from notice_switch on every start command, whichever
        // branch ran.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 开始截屏，类型为0时走自动截屏，否则走长截图
     */
    fun startCapture(type: Int) {
        // Type 0 takes the auto path: without the accessibility service it opens
        // GetMediaProjectionActivity with is_auto and clears isBusy, otherwise it starts
        // AutoScreenshotService. Any other type starts a long shot.
        if (checkStoragePermission()) {
            // Set on both paths; resetLongShot sets it back to false when a series ends.
            ScreenCapturer.instance.returnBitmap = true
            if (type == 0) {
                if (!PermissionUtils.isAccessibilityEnabled(applicationContext)) {
                    val intent = Intent(applicationContext, GetMediaProjectionActivity::class.java)
                    intent.putExtra("is_auto", true)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    isBusy = false
                } else {
                    val intent = Intent(applicationContext, AutoScreenshotService::class.java)
                    intent.action = "start_auto_action"
                    applicationContext.startService(intent)
                }
            } else {
                // Must be set before startLongShot, otherwise onStarted takes the branch that
                // tears every flow down.
                isCapturing = true
                // startLongShot runs checkStoragePermission a second time and then passes
                // launchIntent, pendingCount and floatCallback to ScreenCapturer.
                startLongShot()
            }
        }
    }

    /**
     * 长截图流程
     */
    fun startLongShot() {
        // 检测存储权限是否已申请
        if (checkStoragePermission()) {
            // 长截图
            ScreenCapturer.instance
                .start(appViewModel.launchIntent, appViewModel.pendingCount, floatCallback)
        }
    }

    /**
     * 长截图流程回调监听
     */
    val floatCallback = object : ScreenCapturer.ShotListener {
        // In a long shot, either the projection is requested again (guide flag unset) or fresh
        // control views are built; outside a long shot every flow is dismissed and
        // FlagToggleRunnable(1) runs 400 ms later.
        override fun onStarted() {
            if (isCapturing) {
                // 判断是否显示过开启长截图原理引导页面
                val showLongGuide = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                    .getBoolean("show_long_guide", false)
                // show_long_guide defaults to false, so the first long shot on a device always
                // takes the re-request branch.
                if (!showLongGuide) {
                    // 重新申请 MediaProjection
                    appViewModel.launchIntent = null
                    // The stored projection is dropped here, so LongShotStarter starts from a
                    // clean state.
                    appViewModel.pendingCount = 0
                    // LongShotStarter gets the value of isCapturing at the moment of posting.
                    mainHandler.post(LongShotStarter(this@FloatButtonService, isCapturing))
                } else {
                    // 销毁正在使用的控件
                    stopCaptureFlow()
                    stopFloatFlow()

                    // 清空缓存的副本
                    capturedBitmaps.clear()
                    // 释放bitmap缓存
                    appViewModel.recycleBitmaps()

                    // 长截图流程控制实现控件以及绑定监听回调
                    longButtonView!!.callback = BubbleLongShotListener(this@FloatButtonService)
                    // 长截图流程，控件管理器
                    val floatWindowView = FloatWindowView(applicationContext)
                    floatWindow = floatWindowView
                    // Events from the control window go back to this service through
                    // FloatViewCallback.
                    floatWindowView.serviceCallback = FloatViewCallback(this@FloatButtonService)
                    // 添加到容器
                    if (floatWindowView.floatView.parent != null) {
                        floatWindowView.windowManager!!.removeView(floatWindowView.floatView)
                    }
                    floatWindowView.windowManager!!.addView(floatWindowView.floatView, floatWindowView.layoutParams)

                    // 显示长截图流程管理控件
                    floatWindowView.floatView.visibility = View.VISIBLE
                    // 控件显示前，缩小为圆形
                    floatWindowView.redView.postDelayed({
                        // setCircle runs 500 ms later on redView's queue, after the view was made
                        // visible.
                        floatWindowView.setCircle()
                    }, 500)
                    // 显示长截图水泡控件
                    val controller = longButtonView!!
                    // addView throws when the bubble is already attached; the exception is printed
                    // and the flow goes on.
                    try {
                        controller.windowManager!!.addView(controller.floatView, controller.layoutParams)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // 立即结束全部流程
                stopCaptureFlow()
                // Both flows end before the delayed FlagToggleRunnable(1) runs.
                stopFloatFlow()
                mainHandler.postDelayed(FlagToggleRunnable(1), 400)
            }
        }

        override fun onStartFailed() {
            // A failed start is retried on the main thread with the current isCapturing value.
            mainHandler.post(LongShotStarter(this@FloatButtonService, isCapturing))
        }

        // The series ends when capture stopped with stopPending set, or when a frame makes the
        // list reach 15. Example: the 15th frame gives size 15 and ends it; one frame plus a stop
        // gives a toast and no editor.
        override fun onBitmap(bitmap: Bitmap) {
            capturedBitmaps.add(bitmap)
            if ((!isCapturing && stopPending) || capturedBitmaps.size >= 15) {
                // 重置重要标识变量
                resetLongShot()
                // 跳转编辑界面
                if (capturedBitmaps.size > 1) {
                    // At least two frames are needed for the editor; the list itself, not a copy,
                    // is published.
                    appViewModel.bitmaps.value = capturedBitmaps
                    // 埋点记录
                    val map = hashMapOf<String, String>()
                    // The frame count is sent as a string in the analytics event map.
                    map["num"] = "${capturedBitmaps.size}"
                    UMPostUtils.onEventMap(
                        applicationContext, "bubble_longshot_number", map
                    )
                    // FloatTaskRunnable(0) runs on the main thread after the frames are published.
                    mainHandler.post(FloatTaskRunnable(0, this@FloatButtonService))
                } else {
                    // A single frame is recycled, and the user only sees the "too few" toast.
                    appViewModel.recycleBitmaps()
                    // 只有一张则不跳转编辑界面，提示用户截屏过少
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.edit_tips_two),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // 取消当前的截屏
                releaseCapturer()
            } else {
                // 等待下一张长截图
                longButtonView!!.floatView.visibility = View.VISIBLE
                // Both the bubble and the control window are shown again so the next frame can be
                // taken.
                floatWindow!!.floatView.visibility = View.VISIBLE
            }
        }

        // The bitmap is published, then vibration (shock_switch) and shutter sound (sound_switch),
        // both on by default, play before the preview animation starts.
        override fun onSavedWithBitmap(fileImagePath: String, bitmap: Bitmap) {
            // 更新全局Bitmap到Activity
            appViewModel.resultBitmap.value = bitmap
            // 震动
            if (applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                    .getBoolean("shock_switch", true)
            ) {
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
                // The vibration is a fixed 50 ms pulse.
                vibrator.vibrate(50)
            }
            // 播放快门声音
            if (applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                    .getBoolean("sound_switch", true)
            ) {
                shutterSound.play(MediaActionSound.SHUTTER_CLICK)
            }

            // 显示全局截屏显示控件
            val screenshotView = GlobalScreenshotView(applicationContext)
            screenshotView.screenBitmap = bitmap
            screenshotView.listener = PreSwitchCallback(this@FloatButtonService, fileImagePath)
            // The bitmap is marked opaque and prepared before it is set on the image view.
            bitmap.setHasAlpha(false)
            screenshotView.screenBitmap!!.prepareToDraw()
            screenshotView.screenshotView.setImageBitmap(screenshotView.screenBitmap)
            val screenshotLayout = screenshotView.screenshotLayout
            screenshotLayout.requestFocus()
            // Any animator set left on this view is ended and stripped of its listeners before a
            // new one is assigned.
            if (screenshotView.animatorSet != null) {
                screenshotView.animatorSet!!.end()
                screenshotView.animatorSet!!.removeAllListeners()
            }
            screenshotView.windowManager.addView(screenshotLayout, screenshotView.layoutParams)

            // 截图进入与缩小动画
            val scaleFraction = 130f / 430
            // scaleFraction = 130/430 ≈ 0.302 and fadeFraction ≈ 0.605, which on the 430 ms
            // animator fall near 130 ms and 260 ms.
            val fadeFraction = 2.0f * scaleFraction
            val fadeInterpolator = PulseInterpolator(fadeFraction, 0)
            val scaleInterpolator = DelayInterpolator(scaleFraction, fadeFraction)
            // The two animators run in sequence: 430 ms, then a 500 ms delay, then 320 ms, about
            // 1250 ms in total. RemoveViewListener then runs when the whole set ends.
            val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator.duration = 430
            animator.addListener(ScreenshotStartListener(screenshotView))
            animator.addUpdateListener(AnimationUpdateListener(screenshotView, scaleInterpolator, fadeInterpolator, 0))
            val animator2 = ValueAnimator.ofFloat(0.0f, 1.0f)
            animator2.startDelay = 500
            animator2.addListener(HideViewsListener(screenshotView))
            animator2.duration = 320
            animator2.addUpdateListener(AnimationUpdateHandler(3, screenshotView))
            screenshotView.animatorSet = AnimatorSet()
            screenshotView.animatorSet!!.playSequentially(animator, animator2)
            screenshotView.animatorSet!!.addListener(RemoveViewListener(screenshotView))
            // start is posted to the layout's queue, so it runs after the addView above.
            screenshotLayout.post {
                screenshotView.animatorSet!!.start()
            }

            // 重置截屏，可以继续采集
            releaseCapturer()
        }

        // The media scan makes the saved file visible to the gallery; the bubble is then re-added,
        // and FloatTaskRunnable(3) follows 500 ms later.
        override fun onSaved(fileImagePath: String) {
            // 通知刷新图库
            FileUtils.scanFile(applicationContext, fileImagePath)

            // 重新显示浮窗
            switchMode(currentMode)
            mainHandler.postDelayed(
                FloatTaskRunnable(3, this@FloatButtonService), 500
            )
        }

        override fun onError() {
            // isBusy is cleared before anything else, so the notification can start again after a
            // failure.
            isBusy = false
            // 重新显示浮窗
            if (!isCapturing) {
                // The bubble is re-shown only for a single shot, because isCapturing is read
                // before it is cleared.
                switchMode(currentMode)
            }
            isCapturing = false
            // 弹出提示
            Toast.makeText(
                applicationContext, resources.getString(R.string.long_shot_fail),
                Toast.LENGTH_SHORT
            ).show()
            // 重置截屏，可以继续采集
            releaseCapturer()
        }
    }

    /**
     * 释放当前的截屏
     */
    fun releaseCapturer() {
        // Every end path (series end, saved bitmap, error) calls this, so the capturer can start
        // again.
        ScreenCapturer.instance.release()
    }

    /**
     * 整个流程不用变更的成员变量，需在流程结束时重置
     */
    fun resetLongShot() {
        // Only above API 33 is the stored projection dropped, so a new long shot asks again; on
        // lower levels onStartCommand can reuse it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            appViewModel.launchIntent = null
            appViewModel.pendingCount = 0
        }
        isBusy = false
        stopPending = false
        val floatWindowView = floatWindow
        if (floatWindowView != null) {
            try {
                // Removal errors are swallowed, for example when the window view was never
                // attached.
                floatWindowView.windowManager!!.removeView(floatWindowView.floatView)
            } catch (e: Exception) {
            }
        }
        ScreenCapturer.instance.returnBitmap = false
        // Unlike the control window, the bubble is asserted non-null here, so resetLongShot needs
        // onCreate to have run.
        val controller = longButtonView!!
        try {
            controller.windowManager!!.removeView(controller.floatView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Visibility is restored before switchMode, so a later addView shows it.
        longButtonView!!.floatView.visibility = View.VISIBLE
        // 重新显示浮窗
        switchMode(currentMode)
    }


    /**
     * 截屏操作监听
     */
    inner class ScreenshotActionReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Types come from the floatbtn_service_type extra; a missing extra gives -1, which
            // matches no branch.
            when (intent.action) {
                "floatbtn_service_action" -> {
                    // 通知点击事件
                    when (intent.getIntExtra("floatbtn_service_type", -1)) {
                        // Types 0 and 7 re-show the current mode, while 2 and 3 force auto and
                        // long mode.
                        0 -> {
                            // 恢复截屏入口
                            switchMode(currentMode)
                        }
                        1 -> {
                            // 停止截屏入口
                            stopFloatFlow()
                            // Types 1 and 6 dismiss both the bubble and the capture window; type 6
                            // also hides the notification content.
                            stopCaptureFlow()
                        }
                        2 -> {
                            // 切换截屏入口类型
                            switchMode(0)
                        }
                        3 -> {
                            // 切换截屏入口类型
                            switchMode(1)
                        }
                        // Type 4 logs the event, queues FloatTaskRunnable(1) for 500 ms later,
                        // then collapses the status bar.
                        4 -> {
                            // 友盟记录通知栏截屏次数
                            UMPostUtils.onEvent(applicationContext, "notification_screenshot")
                            mainHandler.postDelayed(FloatTaskRunnable(1, this@FloatButtonService), 500)
                            // 收起通知栏
                            try {
                                // collapsePanels is reached by reflection on the statusbar
                                // service; any failure, such as a null service or a missing
                                // method, is caught and printed.
                                val systemService = applicationContext.getSystemService("statusbar")!!
                                val method: Method = Class.forName("android.app.StatusBarManager")
                                    .getMethod("collapsePanels")
                                method.isAccessible = true
                                method.invoke(systemService)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        5 -> {
                            // Type 5 clears isBusy and refreshes the notification; type 8 only
                            // refreshes it.
                            isBusy = false
                            // 更新通知栏显示状态
                            ScreenshotNotification.getInstance().showNotification(
                                applicationContext,
                                applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                                    .getBoolean("notice_switch", true)
                            )
                        }
                        6 -> {
                            // 停止截屏入口
                            stopFloatFlow()
                            stopCaptureFlow()
                            // 隐藏通知栏内容
                            ScreenshotNotification.getInstance().showNotification(
                                applicationContext,
                                false
                            )
                        }
                        7 -> {
                            // 立即刷新浮窗类型
                            switchMode(currentMode)
                            // 更新通知栏显示状态
                            ScreenshotNotification.getInstance().showNotification(
                                applicationContext,
                                applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                                    .getBoolean("notice_switch", true)
                            )
                        }
                        8 -> {
                            // 更新通知栏显示状态
                            ScreenshotNotification.getInstance().showNotification(
                                applicationContext,
                                applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                                    .getBoolean("notice_switch", true)
                            )
                        }
                    }
                }
                "floatbtn_service_notification_long_screenshot" -> {
                    // Repeated taps are ignored until isBusy is cleared by a permission check, an
                    // error, a reject or resetLongShot.
                    if (isBusy) {
                        return
                    }
                    isBusy = true
                    // 友盟记录长截屏次数
                    UMPostUtils.onEvent(applicationContext, "notification_long_screenshot")
                    // FloatTaskRunnable(2) runs 500 ms later, after the collapse call below has
                    // been made.
                    mainHandler.postDelayed(FloatTaskRunnable(2, this@FloatButtonService), 500)
                    // 收起通知栏
                    try {
                        val systemService = applicationContext.getSystemService("statusbar")!!
                        val method: Method = Class.forName("android.app.StatusBarManager").getMethod("collapsePanels")
                        method.isAccessible = true
                        method.invoke(systemService)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * 重新显示截屏入口
     */
    fun switchMode(newMode: Int) {
        // The bubble is dismissed only on a real mode change. Example: mode 1 to switchMode(0)
        // dismisses it, stores 0 and re-adds it with the auto icon 500 ms later.
        if (currentMode != newMode) {
            stopFloatFlow()
        }
        currentMode = newMode
        mainHandler.postDelayed({
            addViewToWindowManager(newMode, applicationContext, floatCallback)
        }, 500)
    }

    /**
     * Shows the bubble of [mode] (0 auto, 1 manual) once, when overlays are allowed; captures report to
     * [listener].
     */
    fun addViewToWindowManager(mode: Int, context: Context, listener: ScreenCapturer.ShotListener) {
        // Without overlay permission nothing is shown and the capturer listener is left unchanged.
        if (!PermissionUtils.canDrawOverlays(context)) return
        ScreenCapturer.instance.listener = listener
        // Example: a 1080x2340 screen gives x = 1080 and y = 1170 from the top-left gravity, which
        // puts the bubble on the right edge at mid-height.
        val screen = Point().also { (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(it) }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888
        )
        params.gravity = Gravity.TOP or Gravity.START
        params.x = screen.x
        params.y = screen.y / 2
        // The bubble is registered under floatTag, which is why stopFloatFlow can find and dismiss
        // it.
        val bubble = ViewRegistry.show(context, floatTag, R.layout.float_bubble, params, FloatViewCallback(this))
        bubble.view.findViewById<ImageView>(R.id.float_start_btn)
            .setImageResource(if (mode == 0) R.drawable.ic_bubble_auto else R.drawable.ic_bubble_long)
    }

    /**
     * 结束整个采集流程销毁控件管理器
     */
    fun stopCaptureFlow() {
        // Dismisses only a registered window that is showing; a missing entry makes the safe-call
        // chain false.
        if (ViewRegistry.findByTag(captureTag)?.state?.isShow == true) {
            ViewCleaner.dismiss(captureTag)
        }
    }

    /**
     * 结束启动流程控件
     */
    fun stopFloatFlow() {
        // Same check as stopCaptureFlow for the entry bubble, so calling it when no bubble is
        // showing does nothing.
        if (ViewRegistry.findByTag(floatTag)?.state?.isShow == true) {
            ViewCleaner.dismiss(floatTag)
        }
    }


}
