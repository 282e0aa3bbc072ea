/*
 * Click handler for a stitch item's buttons that forwards each action to the adapter's listener,
 * using the holder's current adapter position. The secondary constructor makes a delete handler,
 * which is mode 0.
 */
package ui.stitch

import android.view.View
import android.widget.Toast
import com.bratalia.longscreenshot.adapter.StitchAdapter

class StitchClickListener(
        @JvmField val holder: StitchAdapter.StitchViewHolder,
        @JvmField val adapter: StitchAdapter,
        @JvmField val mode: Int
) : View.OnClickListener {

    constructor(adapter: StitchAdapter, holder: StitchAdapter.StitchViewHolder) : this(holder, adapter, 0)

    /**
     * Mode 0 deletes the item, mode 1 trims the seam above it, and any other mode the seam below it.
     */
    override fun onClick(v: View) {
        when(mode) {
            0 -> {
                // Deleting is allowed only with more than two items, so this button cannot reduce
                // the list below two; otherwise a toast says at least two images are needed.
                val validSize = adapter.dataList.size > 2
                if (validSize) {
                    holder.adapterPosition.let { adapter.listener?.onDelete(it, v) }
                    return
                }

                Toast.makeText(holder.itemView.context.applicationContext, "至少两张图片才能拼接", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                // Passes the two positions on either side of the seam: position 3 gives 2 and 3
                // here, and 3 and 4 in the other branch.
                holder.adapterPosition.let { adapter.listener?.onAdjust(v, it - 1, it) }
            }
            else -> {
                holder.adapterPosition.let { adapter.listener?.onAdjust(v, it, it + 1) }
            }
        }
    }
}
