package privacy

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bratalia.longscreenshot.R

/**
 * The privacy-policy dialog of the first launch: [content] with an agree and a reject button, which tell
 * [callback]; agreeing closes it.
 */
class DialogBuilder(activity: Activity, content: String) {

    interface PolicyListener {
        fun onPolicyAgreed()
        fun onPolicyRejected()
    }

    val builder: AlertDialog.Builder = AlertDialog.Builder(activity, R.style.transparentFrameWindowStyle)

    val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null)

    lateinit var dialog: AlertDialog

    var callback: PolicyListener? = null

    init {
        view.findViewById<TextView>(R.id.privacy_content).text = content
        view.findViewById<TextView>(R.id.privacy_agree).setOnClickListener {
            dialog.dismiss()
            callback?.onPolicyAgreed()
        }
        view.findViewById<TextView>(R.id.privacy_reject).setOnClickListener { callback?.onPolicyRejected() }
    }
}
