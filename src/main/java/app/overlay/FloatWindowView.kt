package app.overlay

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import android.widget.ImageView
import com.bratalia.longscreenshot.R
import com.bratalia.longscreenshot.service.FloatViewCallback

class FloatWindowView(context: Context) {
    lateinit var redView: ImageView
    var layoutParams: WindowManager.LayoutParams? = null
    var windowManager: WindowManager? = null
    lateinit var floatView: View
    var serviceCallback: FloatViewCallback? = null
    var state: Int = 0

    init {
        this.windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        this.layoutParams = WindowManager.LayoutParams()
        // Same window type choice as FloatController: the overlay type from O, TYPE_PHONE on
        // N_MR1, TYPE_TOAST earlier.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_PHONE
            } else {
                this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_TOAST
            }
        } else {
            this.layoutParams!!.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }
        this.layoutParams!!.format = PixelFormat.RGBA_8888
        // FLAG_NOT_TOUCHABLE makes touches pass through this window to whatever lies below.
        this.layoutParams!!.flags =
            FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCHABLE or FLAG_NOT_TOUCH_MODAL or FLAG_WATCH_OUTSIDE_TOUCH
        this.layoutParams!!.alpha = 0.8f
        // full-screen float window layout
        this.floatView = LayoutInflater.from(context)
            .inflate(2131427404, null)
        this.redView = floatView.findViewById(R.id.red_view)
        // OverlayTouchListener mode 1 hides both overlays through serviceCallback. It does nothing
        // while serviceCallback is null.
        this.floatView.setOnTouchListener(OverlayTouchListener(1, this))
    }
}
