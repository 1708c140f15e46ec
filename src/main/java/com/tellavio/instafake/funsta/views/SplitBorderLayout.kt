/*
 * A transparent relative layout that can draw a circular ring around its content. The ring is a
 * sweep gradient while unseen, or a thinner solid ring in the seen color once seen. readAttributes
 * sets the stroke width, reads the showBorder flag and builds both paints. onSizeChanged records
 * the size, and onDraw builds the gradient on the first bordered draw, centred on that size.
 * totalSplits and seen are counters kept so that seen never exceeds totalSplits.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.tellavio.instafake.funsta.pro.R

class SplitBorderLayout : RelativeLayout {
    private var unseenPaint: Paint? = null
    private var seenPaint: Paint? = null
    private var width: Int = 0
    private var height: Int = 0
    private var strokeWidth: Int = 0
    var totalSplits: Int = 0
        set(splits) {
            // Lowering totalSplits below seen pulls seen down first, so seen stays at or below
            // totalSplits.
            if (seen > splits) seen = splits
            field = splits
            invalidate()
        }
    var seen: Int = 0
        set(i) {
            // Values above totalSplits are clamped to it. There is no lower bound, so negative
            // values are stored as given.
            field = if (i > totalSplits) totalSplits else i
        }
    private var seenState: Boolean = false
    private var showBorder: Boolean = false
    private var shader: Shader? = null

    /**
     * Property initializers run after the super call and before the constructor bodies, so
     * seenColor is ready when readAttributes builds seenPaint.
     */
    private val seenColor = ContextCompat.getColor(context, R.color.status_ring_indicator_seen)
    private val gradientColors: IntArray =
        intArrayOf(
            Color.parseColor("#ee453e"),
            Color.parseColor("#f26327"),
            Color.parseColor("#b33394"),
            Color.parseColor("#ea1a72")
        )

    constructor(context: Context) : super(context) {
        readAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs)
    }

    fun setStrokeScale(scale: Float) {
        val density = resources.displayMetrics.density
        // Example: density 3 and scale 1 give 2.4 * 3 = 7.2, truncated to 7 px.
        strokeWidth = (2.4 * density * scale).toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showBorder) {
            // The shader is built on the first bordered draw, after onSizeChanged has set width
            // and height, and then reused on later draws.
            if (shader == null) {
                shader = SweepGradient(width / 2f,
                    height / 2f, gradientColors, null)
                unseenPaint?.shader = shader
            }

            // Both paints are created in readAttributes, which every constructor calls, so these
            // non-null assertions hold.
            val paint = if (seenState) seenPaint!! else unseenPaint!!
            // The radius is inset by strokeWidth from the edge. For a width of 100 and a stroke of
            // 7, the circle is centred at 50 with radius 43.
            canvas.drawCircle(
                (width / 2).toFloat(), (height / 2).toFloat(),
                (width / 2 - strokeWidth).toFloat(), paint
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h

        RectF(
            strokeWidth.toFloat(),
            strokeWidth.toFloat(),
            (w - strokeWidth).toFloat(),
            (h - strokeWidth).toFloat()
        )
    }

    fun setSeen(seen: Boolean) {
        // onDraw reads seenState to pick the paint, and invalidate redraws the ring with the newly
        // chosen one.
        seenState = seen
        invalidate()
    }

    fun setShowBorder(showBorder: Boolean) {
        // There is no invalidate here, so the change appears on the next redraw.
        this.showBorder = showBorder
    }

    private fun readAttributes(attrs: AttributeSet?) {
        setStrokeScale(1f)
        if (attrs != null) {
            try {
                val array = context
                    .obtainStyledAttributes(attrs, com.tellavio.instafake.funsta.R.styleable.SplitBorderLayout)
                showBorder = array.getBoolean(0, showBorder)
                array.recycle()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Giving the layout any background, even a transparent one, clears the ViewGroup's default
        // will-not-draw state. That lets onDraw run, so the ring gets painted.
        setBackgroundColor(Color.TRANSPARENT)

        unseenPaint = Paint()
        unseenPaint!!.style = Paint.Style.STROKE
        // unseenPaint gets no color of its own. The sweep gradient shader attached in onDraw
        // supplies its colors.
        unseenPaint!!.strokeWidth = strokeWidth.toFloat()
        unseenPaint!!.isAntiAlias = true

        seenPaint = Paint()
        seenPaint!!.style = Paint.Style.STROKE
        // The seen ring is drawn at half the unseen stroke width.
        seenPaint!!.strokeWidth = strokeWidth.toFloat() / 2
        seenPaint!!.color = seenColor
        seenPaint!!.isAntiAlias = true
    }

    companion object {

    }
}
