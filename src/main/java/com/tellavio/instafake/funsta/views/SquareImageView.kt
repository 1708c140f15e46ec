/*
 * An image view measured as a square, by passing the width spec for both dimensions.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reusing the width spec as the height spec makes super derive both sides from one
        // constraint. For example, exactly 300 px wide becomes 300 x 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
