/*
 * Sizes an image view so its height is a fixed fraction of its width, 0.7 by default.
 * setHeightRatio clamps the new ratio and triggers a fresh layout.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PostImageView : AppCompatImageView {
    private var heightRatio = 0.7f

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

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = measuredWidth
        // With a zero width, the size super measured is kept, so the height is not forced to zero.
        if (width > 0) {
            // Example: a 1000 px width at ratio 0.7 gives a 700 px height.
            val height = (width * heightRatio).toInt()
            setMeasuredDimension(width, height)
        }
    }

    fun setHeightRatio(ratio: Float) {
        // Ratios above 1.2 are capped at 1.2, and negative ratios fall back to 0.7. Values from 0
        // to 1.2 pass through unchanged, and 0 gives a zero height.
        heightRatio = if (ratio > 1.2f) {
            1.2f
        } else if (ratio < 0) {
            0.7f
        } else {
            ratio
        }
        // requestLayout reruns onMeasure so the new ratio takes effect.
        requestLayout()
        invalidate()
    }

    companion object {

    }
}
