/*
 * Every dialog goes through one private helper. It inflates a layout into a plain Dialog with a
 * transparent window background and lets a setUp lambda fill in the views. It then stores the
 * dialog in dialog and only after that shows it. The text variant wires both buttons to dismiss
 * before calling the DialogCallback. The message-less and icon variants call it first, then reach
 * back through dialog to hide the message or show an icon, which works because dialog already
 * holds the new one. Cancelling with back or an outside tap calls neither callback method, as no
 * cancel listener is set.
 */
package app.image

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bratalia.longscreenshot.R

/**
 * The app's dialogs. The one showing is kept in [dialog]; a button closes it, then tells the callback.
 */
object DialogUtils {

    interface DialogCallback {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * Each new dialog replaces the one held here, and the earlier one is not dismissed in this
     * object, so callers close it themselves.
     */
    var dialog: Dialog? = null

    /**
     * Indexed by showIconDialog's type, so only 0, 1 and 2 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private val icons = intArrayOf(R.drawable.ic_dialog_overlay, R.drawable.ic_dialog_notification, R.drawable.ic_dialog_accessibility)

    private fun show(context: Context, layoutId: Int, cancelable: Boolean, setUp: (View, Dialog) -> Unit): Dialog {
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        val shown = Dialog(context)
        shown.setContentView(view)
        shown.setCancelable(cancelable)
        shown.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setUp(view, shown)
        dialog = shown
        shown.show()
        return shown
    }

    fun showTextDialog(
        context: Context, title: String, message: String, confirmText: String, cancelText: String,
        callback: DialogCallback
    ) {
        show(context, R.layout.dialog_common, true) { view, shown ->
            view.findViewById<TextView>(R.id.dialog_title).text = title
            view.findViewById<TextView>(R.id.dialog_message).text = message
            view.findViewById<TextView>(R.id.dialog_confirm).apply {
                text = confirmText
                setOnClickListener { shown.dismiss(); callback.onConfirm() }
            }
            view.findViewById<TextView>(R.id.dialog_cancel).apply {
                text = cancelText
                setOnClickListener { shown.dismiss(); callback.onCancel() }
            }
        }
    }

    /** A question with two answers and no message. */
    fun showDialog(context: Context, title: String, confirmText: String, cancelText: String, callback: DialogCallback) {
        showTextDialog(context, title, "", confirmText, cancelText, callback)
        dialog!!.findViewById<TextView>(R.id.dialog_message).visibility = View.GONE
    }

    /** [type]: 0 overlay, 1 notification, 2 accessibility; it picks the icon. */
    fun showIconDialog(
        context: Context, title: String, message: String, confirmText: String, cancelText: String,
        type: Int, callback: DialogCallback
    ) {
        showTextDialog(context, title, message, confirmText, cancelText, callback)
        dialog!!.findViewById<ImageView>(R.id.dialog_icon).apply {
            // Type 1 picks the second entry, ic_dialog_notification; the icon is made visible only
            // after the dialog is already on screen.
            setImageResource(icons[type])
            visibility = View.VISIBLE
        }
    }

    /** Tells the user which entry to look for in the system's overlay settings; the button goes there. */
    fun showAppNameDialog(activity: FragmentActivity, listener: View.OnClickListener) {
        show(activity, R.layout.dialog_common, true) { view, _ ->
            val name = activity.packageManager.getApplicationLabel(activity.applicationInfo)
            view.findViewById<TextView>(R.id.dialog_title).text = activity.getString(R.string.dialog_permission_title)
            view.findViewById<TextView>(R.id.dialog_message).text = activity.getString(R.string.dialog_app_name_text, name)
            view.findViewById<TextView>(R.id.dialog_confirm).apply {
                text = activity.getString(R.string.dialog_open)
                // The listener is set as given, so this button does not dismiss the dialog; the
                // caller closes it through dialog.
                setOnClickListener(listener)
            }
            view.findViewById<TextView>(R.id.dialog_cancel).visibility = View.GONE
        }
    }

    /** Shows [message] over a bar from 0 to 100, which the caller moves; it cannot be closed by the user. */
    fun showProgressDialog(activity: FragmentActivity, message: String): ProgressBar {
        var bar: ProgressBar? = null
        show(activity, R.layout.dialog_progress, false) { view, _ ->
            view.findViewById<TextView>(R.id.dialog_message).text = message
            bar = view.findViewById(R.id.dialog_progress)
        }
        // Not null here, provided the layout holds dialog_progress: show runs setUp synchronously
        // before it returns, and setUp assigns bar. Because the dialog is not cancelable, the
        // caller must dismiss it through dialog.
        return bar!!
    }
}
