/*
 * Draws a segmented progress bar that fills from left to right, with each segment lasting 4000 ms.
 * startTicking posts Ticker, which reposts itself every 30 ms and invalidates the view. Each
 * onDraw adds 30 ms to currentTimeInMS, so time advances once per drawn frame, not by wall clock.
 * onDraw paints finished segments and the filled part of the current one with seekPaint, and the
 * rest with paint. It also reports segment changes to progressListener and stops ticking at the
 * end. total must be set, and the view sized, before ticking starts.
 */
package com.tellavio.instafake.funsta.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import com.tellavio.instafake.funsta.R

class StatusProgressView : View {
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var segmentWidth: Int = 0
    var maxTimeInMS: Long = 0
    var currentTimeInMS: Long = 0
    var total: Int = 0
        set(_total) {
            field = _total
            // Setting total also resets the full duration: 3 items give 12000 ms. If the view is
            // already sized, the segment width is recomputed too, and a zero total then throws on
            // the integer division.
            maxTimeInMS = 4000L * _total
            if (viewWidth != 0) {
                segmentWidth = viewWidth / _total
            }
        }

    private var currentSegment: Int = 0
    var current: Int
        get() = currentSegment
        set(i) {
            // Setting current moves the clock to the start of that segment, capped at total. For
            // example, current 2 sets currentTimeInMS to 8000.
            currentSegment = i

            if (currentSegment > total) {
                currentSegment = total
            }

            currentTimeInMS = currentSegment * 4000L
        }

    private var seekPaint: Paint? = null
    private var paint: Paint? = null
    private var progressOffset: Float = 0.toFloat()
    var progressListener: ProgressListener? = null
    private var gap = 5f

    private val ticker = Ticker()
    /**
     * A Handler built with no argument binds to the looper of the thread that creates the view.
     */
    private val handler = Handler()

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
        // The gap is 3 dp, converted to pixels.
        gap = resources.displayMetrics.density * 3
        var seekColor = Color.WHITE
        var paintColor = Color.GRAY
        try {
            val array = context
                .obtainStyledAttributes(attrs, R.styleable.StatusProgressView)
            seekColor = array.getColor(1,
                seekColor)
            paintColor = array.getColor(0, paintColor)
            array.recycle()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        seekPaint = Paint()
        seekPaint!!.color = seekColor
        seekPaint!!.isAntiAlias = true

        paint = Paint()
        paint!!.color = paintColor
        paint!!.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maxTimeInMS > 0) {
            // Every draw advances 30 ms, matching the ticker period. Any extra redraw, such as the
            // one from setSeekColor, also pushes progress forward.
            currentTimeInMS += 30L
            val progress = currentTimeInMS.toFloat() / maxTimeInMS.toFloat()
            val drawnWidth = (viewWidth * progress).toInt()
            // finalIndex is the 1-based segment containing the fill edge. Example: width 300 and
            // total 3 give a segment width of 100. At 5000 of 12000 ms, drawnWidth is 125 and
            // finalIndex is 2. At full progress, finalIndex reaches total + 1.
            val finalIndex = (drawnWidth / segmentWidth) + 1
            // Segments before finalIndex are drawn fully filled. Each one after the first starts
            // gap pixels in, leaving a space between segments.
            for (i in 1 until finalIndex) {
                canvas.drawRect(
                    (if (i == 1) 0 else (i - 1) * segmentWidth + gap).toFloat(),
                    0f, (i * segmentWidth).toFloat(), viewHeight.toFloat(), seekPaint
                )
            }
            canvas.drawRect(
                if (finalIndex == 1) 0f else (finalIndex - 1) * segmentWidth + gap,
                0f, drawnWidth.toFloat(), viewHeight.toFloat(), seekPaint
            )
            // The unfilled rest of the current segment follows the filled part directly, so no gap
            // is added here.
            canvas.drawRect(
                drawnWidth.toFloat(), 0f, (finalIndex * segmentWidth).toFloat(),
                viewHeight.toFloat(), paint
            )

            // The remaining segments are drawn in the track color, each starting after a gap.
            for (i in finalIndex until total) {
                canvas.drawRect(
                    (i * segmentWidth + gap).toFloat(), 0f, ((i + 1) * segmentWidth)
                        .toFloat(), viewHeight.toFloat(), paint
                )
            }
            // The listener fires only when the segment index changes, so each segment reaches it
            // once as the bar advances.
            if (finalIndex != currentSegment) {
                currentSegment = finalIndex
                progressListener?.onProgress(finalIndex, total)
            }
            // Removing callbacks ends the Ticker loop, which stops the regular redraws.
            if (currentTimeInMS >= maxTimeInMS) {
                stopTicking()
            }
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h

        // This guard avoids dividing by a zero total.
        if (total != 0 && viewWidth != 0) {
            segmentWidth = viewWidth / total
        }
    }

    fun setSeekColor(color: Int) {
        if (seekPaint != null) {
            seekPaint!!.color = color
        }
        invalidate()
    }

    private fun updateProgressOffset() {
        if (viewWidth == 0) return
        // Example: 12000 ms gives 400 frames, so a 400 px width gives an offset of 1 px per frame.
        val timeframes = (maxTimeInMS / 30).toFloat()
        progressOffset = viewWidth.toFloat() / timeframes
    }

    fun stopTicking() {
        // A null token removes every pending callback and message, including the ticker.
        handler.removeCallbacksAndMessages(null)
    }

    fun startTicking() {
        // Clearing first keeps only one ticker chain running.
        stopTicking()
        handler.post(ticker)
    }

    interface ProgressListener {
        fun onProgress(current: Int, total: Int)
    }

    inner class Ticker internal constructor() : Runnable {

        override fun run() {
            // Reposting before invalidating keeps the 30 ms loop going until stopTicking removes
            // it.
            handler.postDelayed(this, 30)
            if (progressOffset == 0f) {
                updateProgressOffset()
            }
            invalidate()
        }
    }

    companion object {

    }
}
