package com.bratalia.longscreenshot.ui.view.edit

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup

/** The paint colours; [btnId] is the id of the checked colour. */
class ColorGroup(context: Context, attrs: AttributeSet?) : RadioGroup(context, attrs) {
    val btnId: Int get() = checkedRadioButtonId
}
