/*
 * Handles the selection screen's two buttons. Mode 0 closes the activity and reports cancellation
 * to the configured callback. Any other mode checks the selected count before asking the activity
 * to confirm.
 */
package ui.select

import android.view.View
import android.widget.Toast
import com.bratalia.longscreenshot.select.ImageSelectActivity

class SelectClickListener(
        @JvmField val activity: ImageSelectActivity,
        @JvmField val mode: Int = 0
) : View.OnClickListener {

    override fun onClick(v: View) {
        when(mode) {
            0 -> {
                activity.finish()
                SelectConfigHolder.instance!!.run {
                    config?.callback?.onCancel()
                }
            }
            else -> confirmSelection()
        }
    }

    private fun confirmSelection() {
        val selectedCount = activity.adapter!!.selectedData.size
        val min = SelectConfigHolder.instance!!.run {
            config!!.minVideoDuration
        }
        // The minimum is read from minVideoDuration; with the default of 2, selecting one item
        // shows the toast and stops.
        if (selectedCount == 0 || selectedCount < min) {
            Toast.makeText(activity.applicationContext, "至少选择${min}个", Toast.LENGTH_SHORT).show()
            return
        }

        activity.confirmSelection()
    }
}
