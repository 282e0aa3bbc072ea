/*
 * Abstract RelativeLayout base whose JvmOverloads constructor lets Java callers and XML inflation
 * pass context, attributes and default style.
 */
package com.bratalia.longscreenshot.ui.view.floatbutton

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

abstract class BaseSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    RelativeLayout(context, attrs, defStyleAttr)
