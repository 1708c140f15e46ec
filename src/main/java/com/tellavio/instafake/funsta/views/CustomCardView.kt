/*
 * A CardView whose width is capped at a fraction of the shorter screen side, read from XML
 * attributes. readAttributes runs once during construction and fixes maxWidth from ratio and
 * percent. onMeasure then measures normally. If the result is wider than the cap, it measures
 * again at exactly maxWidth.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import com.tellavio.instafake.funsta.R
import com.tellavio.instafake.funsta.utils.FormatUtils
import kotlin.math.min

class CustomCardView : CardView {

    private var maxWidth: Int = 0

    private var ratio: Float = 1f
    private var secondaryRatio: Float = 1f
    private var percent: Int = 100

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    private fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val array = context
                    .obtainStyledAttributes(attrs, R.styleable.CustomCardView)
                // The indices are positions in the CustomCardView styleable: percent at 1, ratio
                // at 2, secondaryRatio at 0.
                percent = array.getInt(1, percent)
                ratio = array
                    .getFloat(2, ratio)
                secondaryRatio = array
                    .getFloat(0, secondaryRatio)
                array.recycle()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        val width = FormatUtils.screenWidth
        val height = FormatUtils.screenHeight
        // Example: on a 1080 x 2340 screen with ratio 1 and percent 90, the cap is 1 * 1080 * 90 /
        // 100 = 972 px.
        maxWidth = (ratio * min(width, height) * percent / 100).toInt()
        min(width, height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (measuredWidth > maxWidth) {
            // This second pass makes the children lay out at the capped width, instead of only
            // clipping the reported size.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY), heightMeasureSpec)
        }
        // Taking the minimum leaves any width below the cap unchanged.
        val width = min(maxWidth, measuredWidth)
        setMeasuredDimension(width, measuredHeight)
    }
}
