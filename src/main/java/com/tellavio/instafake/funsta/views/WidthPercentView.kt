/*
 * A relative layout whose width is capped at a percentage of the shorter screen side, computed
 * once during construction. onMeasure measures normally and, if the result is wider than the cap,
 * measures again at exactly the cap so the children fit within it.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.tellavio.instafake.funsta.R
import com.tellavio.instafake.funsta.utils.FormatUtils
import kotlin.math.min

class WidthPercentView : RelativeLayout {
    private var width: Int = 0
    private var percent: Int = 100

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {

            try {
                val array = context
                    .obtainStyledAttributes(attrs, R.styleable.WidthPercentView)
                // percent is index 0 in the WidthPercentView styleable. It stays 100 if the
                // attribute is absent or reading fails.
                percent = array.getInt(0, percent)
                array.recycle()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
        // Example: on a 1080 x 2400 screen with percent 80, the cap is 1080 * 80 / 100 = 864 px.
        width = (min(FormatUtils.screenWidth, FormatUtils.screenHeight).toFloat() * percent / 100).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredWidth > width) {
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightMeasureSpec)
        }
        // The height comes from whichever measure pass ran last.
        setMeasuredDimension(min(width, measuredWidth), measuredHeight)
    }
}
