/*
 * An image view that is always twice as tall as it is wide.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class HightRatioImageView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height comes only from the measured width and ignores the height spec. A 200 px
        // width gives 400 px of height, even if the parent offered less.
        setMeasuredDimension(measuredWidth, measuredWidth * 2)
    }
}
