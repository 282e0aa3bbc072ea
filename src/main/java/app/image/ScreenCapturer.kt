/*
 * Captures the screen through MediaProjection: start turns a projection grant into a virtual
 * display that mirrors the screen into a one-image ImageReader, and capture or the reader's frame
 * listener hands a frame to ImageSaveTask. That task crops the row padding off the frame on a
 * background thread, reports the bitmap on the main thread and, in save mode, also writes it as a
 * JPEG. The busy flag blocks capture from running again until the task finishes or no image is
 * found. returnBitmap, set by capture, chooses between returning the bitmap and saving a file, and
 * also decides whether frame events trigger a save.
 */
package app.image

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.Point
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import utils.FileUtils.SAVE_DIR
import utils.FileUtils.ensureDirectory
import utils.FileUtils.newScreenshotFileName
import java.lang.ref.SoftReference

/**
 * 截图工具
 */
class ScreenCapturer {

    companion object {
        /**
         * Shared instance; contextRef must be set on it before start, which dereferences the
         * referenced context with !! and throws if it is unset or cleared.
         */
        var instance: ScreenCapturer = ScreenCapturer()
    }

    /**
     * Main-looper handler used for the delayed capture runnable and as the handler of the
     * projection callback.
     */
    val handler: Handler
    var listener: ShotListener? = null
    var contextRef: SoftReference<Context>? = null //todo 是否应该用 SoftReference or WeakReference

    private var projection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    private var projectionManager: MediaProjectionManager? = null
    private var screenWidth = 0
    private var screenHeight = 0
    private var resultData: Intent? = null
    private var resultCode = 0
    private var retryCount = 0
    /**
     * The image currently in the save pipeline; onPostExecute and release close it.
     */
    private var latestImage: Image? = null

    /**
     * 防止抖动，在执行一次截图后，保持忙得状态不可继续
     * 前一次截图保存完成或者抛出异常后才解
     */
    private var busy = false

    /**
     * 是否直接返回Bitmap，直接返回则不保存之
     */
    var returnBitmap = false


    init {
        handler = Handler(Looper.getMainLooper())
    }

    interface ShotListener {
        fun onStarted()
        fun onStartFailed()

        /**
         * @param filePath 文件存储地址
         */
        fun onSaved(filePath: String)

        /**
         * @param bitmap 如果需要对截图进行处理则使用此回调
         */
        fun onBitmap(bitmap: Bitmap)

        /**
         * @param bitmap 如果需要对截图进行处理则使用此回调
         */
        fun onSavedWithBitmap(filePath: String, bitmap: Bitmap)

        /**
         * 截图失败
         */
        fun onError()
    }

    inner class ImageSaveTask : AsyncTask<Image, Bitmap, Boolean>() {
        /**
         * The path is fixed when the task is built, so each frame needs its own task instance.
         */
        private val filePath: String = SAVE_DIR + newScreenshotFileName()

        override fun onPreExecute() {
            super.onPreExecute()
            //需要保存到文件
            if (!returnBitmap) {
                ensureDirectory(SAVE_DIR)
            }
        }

        /**
         * Runs on the main thread with the cropped bitmap; in save mode onSavedWithBitmap
         * therefore fires before saveCompressed has written the file.
         */
        override fun onProgressUpdate(vararg values: Bitmap?) {
            super.onProgressUpdate(*values)
            if (values[0] != null) {
                if (!returnBitmap) {
                    listener?.onSavedWithBitmap(filePath, values[0]!!)
                } else {
                    listener?.onBitmap(values[0]!!)
                }
            } else {
                listener?.onError()
            }
        }

        /**
         * busy is cleared first so a new capture can start; in bitmap mode success was already
         * reported through onBitmap, so only failure is reported here.
         */
        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            busy = false
            latestImage?.close()
            if (!returnBitmap) {
                if (result) {
                    listener?.onSaved(filePath)
                } else {
                    listener?.onError()
                }
            } else if (!result) {
                listener?.onError()
            }
        }

        override fun doInBackground(vararg params: Image): Boolean {
            try {
                if (params.isEmpty()) return false
                val image = params[0]

                val width = image.width
                val height = image.height
                val planes = image.planes
                val buffer = planes[0].buffer
                val pixelStride = planes[0].pixelStride
                val rowStride = planes[0].rowStride
                // rowStride can exceed width times pixelStride; for example, width 1080,
                // pixelStride 4 and rowStride 4352 give rowPadding 32 and a bitmap 1088 pixels
                // wide.
                val rowPadding = rowStride - pixelStride * width

                var bitmap = Bitmap.createBitmap(
                        width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888
                )
                // The wide bitmap matches the buffer layout so each padded row copies in place;
                // the crop then drops the padding columns and leaves the true width.
                bitmap.copyPixelsFromBuffer(buffer)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                publishProgress(bitmap)
                //释放掉，这样才不会一次性只能取一张图
                image.close()
                if (!returnBitmap) {
                    return BitmapUtils.saveCompressed(bitmap, filePath, Bitmap.CompressFormat.JPEG)
                }
                return true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Any exception yields false, as an empty params array does, and onPostExecute reports
            // that as onError.
            return false
        }

    }

    //取图后交给 ImageSaveTask 处理
    internal inner class ImageCaptureRunnable(private val reader: ImageReader) : Runnable {

        /**
         * Bitmap mode takes the next queued image; save mode takes the latest one and drops older
         * frames.
         */
        override fun run() {
            val image: Image?
            if (returnBitmap) {
                image = acquireImage()
            } else {
                image = acquireLatestImage(reader)
            }
            // With no image, busy is cleared and onError is reported, so the next capture is not
            // blocked.
            if (image == null) {
                busy = false
                listener?.onError()
            } else {
                latestImage = image
                ImageSaveTask().execute(image)
            }
        }
    }


    /**
     * Retries at once by recursion up to 3 times, so at most 4 acquire calls are made; retryCount
     * is shared with acquireImage and reset to 0 on every exit.
     */
    fun acquireLatestImage(reader: ImageReader): Image? {
        var image: Image? = reader.acquireLatestImage()
        if (image == null && retryCount < 3) {
            retryCount++
            return acquireLatestImage(reader)
        }

        // Only a chain that found no image returns null; an image found on the last retry is kept.
        if (image == null) {
            //这样可以重采图
            retryCount = 0
            return null
        }
        retryCount = 0
        return image
    }

    /**
     * Uses the same retry scheme on the stored imageReader with acquireNextImage; a null reader,
     * as after release, yields null once the retries run out.
     */
    fun acquireImage(): Image? {
        val image = imageReader?.acquireNextImage()
        if (image == null && retryCount < 3) {
            retryCount++
            //递归之
            return acquireImage()
        }

        if (image == null) {
            //这样可以重采图
            retryCount = 0
            return null
        }
        retryCount = 0
        return image
    }


    /**
     * 释放资源
     */
    fun release() {
        // The fields are nulled in finally even if a close or stop throws; projectionManager,
        // listener and handler are kept.
        try {
            latestImage?.close()
            imageReader?.close()
            projection?.stop()
            virtualDisplay?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            latestImage = null
            imageReader = null
            projection = null
            virtualDisplay = null
        }
    }

    fun start(data: Intent?, resultCode: Int, listener: ShotListener) {
        this.listener = listener
        this.resultData = data
        this.resultCode = resultCode
        var started = false
        // The default display's size sets the size of both the reader and the virtual display.
        val wm = contextRef!!.get()!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenSize = Point()
        wm.defaultDisplay.getSize(screenSize)
        screenWidth = screenSize.x
        screenHeight = screenSize.y
        try {
            // started stays false when data is null, when no projection is returned, or when
            // getMediaProjection throws, and then only onStartFailed is called.
            if (resultData != null) {
                if (projectionManager == null) {
                    projectionManager = contextRef!!.get()!!.getSystemService(
                            Context.MEDIA_PROJECTION_SERVICE
                    ) as MediaProjectionManager
                }
                projection = projectionManager?.getMediaProjection(
                        resultCode, resultData!!
                )
                // This is set only when result data was supplied and a projection was obtained.
                started = projection != null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            started = false
        }
        if (started) {
            //创建ImageReader
            imageReader = ImageReader.newInstance(
                    screenWidth, screenHeight,
                    PixelFormat.RGBA_8888, 1
            )
            // A null handler makes the listener run on the looper of the calling thread.
            imageReader!!.setOnImageAvailableListener(
                    ImageAvailableListener(this), null
            )
            // From Android 14 a projection needs a callback before it may create a display.
            projection!!.registerCallback(object : MediaProjection.Callback() {}, handler)
            // AUTO_MIRROR mirrors the default display onto the reader's surface at the system
            // density.
            virtualDisplay = projection!!.createVirtualDisplay(
                    "ido_long_screen", screenWidth, screenHeight,
                    Resources.getSystem().displayMetrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader!!.surface, null, null
            )
            listener.onStarted()
        } else {
            listener.onStartFailed()
        }
    }

    /**
     * Ignored while busy; bitmap mode takes a frame at once, while save mode acquires nothing here
     * and saves only when the reader's listener posts ImageCaptureRunnable.
     */
    fun capture(bitmap: Boolean) {
        if (busy) {
            return
        }
        retryCount = 0
        busy = true
        returnBitmap = bitmap
        if (bitmap) {
            val image: Image? = acquireImage()
            latestImage = image
            if (image == null) {
                listener?.onError()
                busy = false
            } else {
                ImageSaveTask().execute(image)
            }
        }
    }

}
