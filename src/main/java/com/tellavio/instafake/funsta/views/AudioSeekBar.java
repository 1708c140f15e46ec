/*
 * Draws a horizontal seek bar for audio time: a played segment, a remaining segment and a round
 * thumb whose x position maps linearly to currentTimeInMS out of maxTimeInMS. Callers push
 * playback state through setMaxTimeInMS and then setCurrentTimeInMS, which moves the thumb and
 * redraws. Touches work the other way: they move the thumb and report the derived time through
 * SeekBarUpdateListener. onSizeChanged stores the width that every position calculation uses, so
 * the thumb stays at its left end until layout has run.
 */
package com.tellavio.instafake.funsta.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tellavio.instafake.funsta.R;

public class AudioSeekBar extends View {

    /**
     * onStartTracking fires on a touch down inside the track, onProgressChanged fires on that down
     * and on each move inside it, and onStopTracking fires on touch up.
     */
    public interface SeekBarUpdateListener{
        void onStartTracking();

        void onStopTracking();

        void onProgressChanged(long currentTime, long totalTime);
    }

    private int thumbRadius;

    private float thumbX;
    private float centerY;

    private float barTop;
    private float barHeight;

    private long maxTimeInMS;
    private long currentTimeInMS;

    private int width;

    private Paint primaryPaint;
    private Paint secondaryPaint;

    private SeekBarUpdateListener seekBarUpdateListener;

    public AudioSeekBar(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public AudioSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    public AudioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(attrs);
    }

    @SuppressLint("Recycle")
    private void initFromAttributes(AttributeSet attrs) {
        // A radius of 7dp; onMeasure fixes the view height at twice this, so the thumb exactly
        // fits vertically.
        thumbRadius = (int)(7 * getResources().getDisplayMetrics().density);

        barHeight = 2.5f * getResources().getDisplayMetrics().density;

        // These colors are fallbacks, used if the styled attributes cannot be read or hold no
        // color.
        int primaryColor = Color.BLUE;
        int secondaryColor = Color.RED;

        try {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AudioSeekBar);
            // Index 1 of the AudioSeekBar styleable supplies the played color and index 0 supplies
            // the remaining color.
            primaryColor = typedArray.getColor(1, Color.BLUE);
            secondaryColor = typedArray.getColor(0, Color.RED);
            typedArray.recycle();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        primaryPaint = new Paint();
        primaryPaint.setColor(primaryColor);
        primaryPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setColor(secondaryColor);
        secondaryPaint.setAntiAlias(true);

        thumbX = thumbRadius;
        centerY = thumbRadius;

        // Centers the 2.5dp bar on the same line as the thumb's center, which sits at thumbRadius
        // from the top.
        barTop = thumbRadius - barHeight / 2f;
    }

    private void updateThumbPosition() {
        if (width == 0)return;
        // Maps time onto the track between thumbRadius and width - thumbRadius. For example, with
        // width 200, radius 14, and 30000 of 60000 ms: 0.5 * 172 + 14 = 100. The early return
        // keeps the thumb still before a width is known.
        thumbX = (float) currentTimeInMS / maxTimeInMS * (width - thumbRadius * 2) + thumbRadius;
    }

    public long getCurrentTimeInMS() {
        return currentTimeInMS;
    }

    public long getMaxTimeInMS() {
        return maxTimeInMS;
    }

    public SeekBarUpdateListener getSeekBarUpdateListener() {
        return seekBarUpdateListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The played segment runs from half a radius in to the thumb's left edge; it is skipped
        // when the thumb sits at the start.
        if (thumbX > thumbRadius){
            canvas.drawRect(thumbRadius / 2, barTop, thumbX - thumbRadius,
                    barTop + barHeight, primaryPaint);
        }

        // The remaining segment starts at the thumb's right edge and stops 1.5 radii short of the
        // right side, leaving a gap on each side of the thumb.
        if (thumbX < width - thumbRadius){
            canvas.drawRect(thumbX + thumbRadius, barTop, width - thumbRadius - thumbRadius / 2,
                    barTop + barHeight, secondaryPaint);
        }

        canvas.drawCircle(thumbX, centerY, thumbRadius, primaryPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Keeps the measured width but forces the height to the thumb's diameter.
        if (getMeasuredWidth() > 0){
            setMeasuredDimension(getMeasuredWidth(), thumbRadius * 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // Skips repositioning while no maximum is set, because the mapping divides by maxTimeInMS.
        if (maxTimeInMS != 0) {
            updateThumbPosition();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();

                // Touches within one radius of either end are ignored, so the thumb keeps its
                // previous position.
                if (downX > thumbRadius && downX < (width - thumbRadius)) {
                    thumbX = downX;
                    invalidate();
                    if (seekBarUpdateListener != null) {
                        seekBarUpdateListener.onStartTracking();
                        // Inverts the mapping in updateThumbPosition. For example, x = 100 with
                        // width 200 and radius 14 gives 86 / 172 * 60000 = 30000 ms.
                        // currentTimeInMS is only updated here when a listener is set.
                        currentTimeInMS = (long) (((downX - thumbRadius) / (width - thumbRadius * 2)) * maxTimeInMS);
                        seekBarUpdateListener.onProgressChanged(currentTimeInMS, maxTimeInMS);
                    }
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();

                if (x > thumbRadius && x < (width - thumbRadius)) {
                    thumbX = x;
                    invalidate();

                    if (seekBarUpdateListener != null) {
                        currentTimeInMS = (long) (((x - thumbRadius) / (width - thumbRadius * 2)) * maxTimeInMS);
                        seekBarUpdateListener.onProgressChanged(currentTimeInMS, maxTimeInMS);
                    }
                }

                return true;

            case MotionEvent.ACTION_UP:
                if (seekBarUpdateListener != null)
                    seekBarUpdateListener.onStopTracking();

                return true;
        }

        // Every event is consumed, so this view keeps the whole gesture; other actions such as
        // cancel produce no callback.
        return true;
    }

    /**
     * Set the maximum first, because this uses the stored maxTimeInMS to place the thumb.
     */
    public void setCurrentTimeInMS(long currentTimeInMS) {
        this.currentTimeInMS = currentTimeInMS;
        updateThumbPosition();
        invalidate();
    }

    /**
     * This does not move the thumb; the position changes only on the next setCurrentTimeInMS or
     * size change.
     */
    public void setMaxTimeInMS(long maxTimeInMS) {
        this.maxTimeInMS = maxTimeInMS;
    }

    public void setSeekBarUpdateListener(SeekBarUpdateListener seekBarUpdateListener) {
        this.seekBarUpdateListener = seekBarUpdateListener;
    }

    /**
     * Recolors only the played segment and the thumb; the remaining segment keeps its secondary
     * color.
     */
    public void setSeekColor(int color){
        primaryPaint.setColor(color);
        invalidate();
    }
}
