/*
 * Sets the paint color of the drawing view whenever the color radio group changes.
 */
package com.bratalia.longscreenshot.ui.activity

import android.graphics.Color
import android.widget.RadioGroup
import com.bratalia.longscreenshot.R

class PaintColorChangeListener(val activity: EditImgActivity) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The color is chosen from mColorGroup.btnId, not checkedId; write_btn maps to white,
        // black_btn, yellow_btn and green_btn to their named colors, and any other id to red.
        when (activity.mColorGroup.btnId) {
            R.id.write_btn -> {
                activity.mPaintView.setColor(Color.WHITE)
            }
            R.id.black_btn -> {
                activity.mPaintView.setColor(Color.BLACK)
            }
            R.id.yellow_btn -> {
                activity.mPaintView.setColor(Color.YELLOW)
            }
            R.id.green_btn -> {
                activity.mPaintView.setColor(Color.GREEN)
            }
            else -> {
                activity.mPaintView.setColor(Color.RED)
            }
        }
    }
}
