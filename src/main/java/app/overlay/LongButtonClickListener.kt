/*
 * Handles clicks on AutoShotController's buttons. Mode 0 is the complete button, which uses its
 * own label as state: the first tap switches the label and fires onStart, and later taps fire
 * onComplete. Any other mode fires onCancel.
 */
package app.overlay

import android.view.View

class LongButtonClickListener(private val owner: AutoShotController, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                if (owner.completeButton.text.toString() == "开始") {
                    owner.completeButton.text = "完成"
                    owner.callback?.onStart()
                } else {
                    owner.callback?.onComplete()
                }
            }
            else -> owner.callback?.onCancel()
        }
    }
}
