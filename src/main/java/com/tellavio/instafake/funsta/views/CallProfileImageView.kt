/*
 * Stacks a circular image under a full-size RotatingDotView, so a profile picture can be shown
 * with a spinning dot ring around it. initViews adds the image first, so the dot view draws on top
 * of it. Each measure pass pads the image inward, in proportion to the measured width, so it sits
 * inside the ring. setRotating only forwards a start or stop to the dot view.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.math.roundToInt

class CallProfileImageView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    /**
     * Assigned in initViews, which every constructor calls, so it is set before any public method
     * can use it.
     */
    lateinit var rotatingDotView: RotatingDotView
    private var lastMeasuredWidth: Int = 0
    lateinit var ivImage: CircleImageView

    private fun initViews() {
        // circle image view
        ivImage = CircleImageView(context)
        addView(ivImage)
        var layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        ivImage.layoutParams = layoutParams

        // rotating dot view
        rotatingDotView = RotatingDotView(context)
        addView(rotatingDotView)
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        rotatingDotView.layoutParams = layoutParams
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        lastMeasuredWidth = measuredWidth

        // The padding works out to halfWidth / 3 * 1.15. For a width of 300: halfWidth is 150,
        // dotRadius is 50 and dotPadding is 100, so padding is (150 - 100) * 1.15 = 57.5, rounded
        // to 58 px per side.
        val halfWidth = lastMeasuredWidth.toFloat() / 2

        // dot inner circle radius
        val dotRadius = halfWidth / 3
        val dotPadding = halfWidth - dotRadius
        // with some space
        val padding = ((halfWidth - dotPadding) * 1.15f).roundToInt()

        // Padding only shrinks the drawn circle inside the image's bounds. The image view itself
        // keeps its MATCH_PARENT size.
        ivImage.setPadding(padding, padding, padding, padding)

    }

    fun setImage(resId: Int) {
        ivImage.setImageResource(resId)
    }

    fun setRotating(rotating: Boolean) {
        if (rotating) rotatingDotView.startRotating() else rotatingDotView.stopRotating()
    }
}
