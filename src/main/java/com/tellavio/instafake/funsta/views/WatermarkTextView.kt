/*
 * A text view that hides itself when the watermark preference is off. Otherwise it shows its text
 * in a color read from XML attributes, opaque black by default, with line spacing reduced to 80%.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.tellavio.instafake.funsta.R
import com.tellavio.instafake.funsta.core.GeneralPreferences

class WatermarkTextView : AppCompatTextView {

    /**
     * -0x1000000 is 0xFF000000 as a signed Int, which is fully opaque black.
     */
    private var watermarkColor: Int = -0x1000000

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val ta = context
                    .obtainStyledAttributes(attrs, R.styleable.WatermarkTextView)
                watermarkColor = ta.getColor(0,
                    watermarkColor)
                ta.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // The preference is checked once, during construction. A later change does not update an
        // existing view.
        if (!GeneralPreferences.getInstance().isShowWatermark()) {
            visibility = View.GONE
        }

        setTextColor(watermarkColor)
        // An extra spacing of 0 with a multiplier of 0.8 pulls lines closer than normal.
        setLineSpacing(0f, 0.8f)
    }
}
