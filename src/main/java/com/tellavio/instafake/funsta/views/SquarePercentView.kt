/*
 * A relative layout with a fixed size, worked out once during construction from the shorter screen
 * side. percent scales that side, and widthRatio and heightRatio then set each dimension.
 * onMeasure lets the children measure against the parent's specs, then reports the fixed size
 * regardless of those specs.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.tellavio.instafake.funsta.R
import com.tellavio.instafake.funsta.utils.FormatUtils
import kotlin.math.min

class SquarePercentView : RelativeLayout {
    private var width: Int = 0
    private var height: Int = 0
    private var percent: Int = 100
    private var widthRatio = 1f
    private var heightRatio = 1f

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
                    .obtainStyledAttributes(attrs, R.styleable.SquarePercentView)
                // The indices are positions in the SquarePercentView styleable: percent at 1,
                // widthRatio at 2, heightRatio at 0.
                percent = array.getInt(1, percent)
                widthRatio = array.getFloat(2, widthRatio)
                heightRatio = array.getFloat(0,
                    heightRatio)
                array.recycle()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        val width = FormatUtils.screenWidth
        val height = FormatUtils.screenHeight
        // Example: with a shorter side of 1080, percent 50, widthRatio 1 and heightRatio 1.5, the
        // view is 540 px wide and 810 px tall.
        this.width = (widthRatio *
                min(width, height) * percent / 100).toInt()
        this.height = (heightRatio *
                min(width, height) * percent / 100).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The children were measured against the incoming specs, so their sizes need not match the
        // size reported here.
        setMeasuredDimension(width, height)
    }
}
