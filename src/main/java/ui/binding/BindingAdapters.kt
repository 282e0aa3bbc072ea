/*
 * Data-binding adapter for the settingSwitchOpen attribute: true shows the open switch drawable on
 * the ImageView, and false shows the closed one.
 */
package ui.binding

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bratalia.longscreenshot.R

object BindingAdapters {
    @JvmStatic
    @BindingAdapter("settingSwitchOpen")
    fun setSettingSwitchImage(view: ImageView, isOpen: Boolean) {
        view.run {
            if (isOpen) {
                setImageResource(R.drawable.ic_switch_open)
            } else {
                setImageResource(R.drawable.ic_switch_close)
            }
        }
    }
}
