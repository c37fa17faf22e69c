/*
 * Shows a SeekBar vertically by swapping width and height during measuring and sizing and rotating
 * the canvas, so the stock horizontal drawing runs from bottom to top. It handles touches itself,
 * mapping the touch y to a progress value, and keeps the change listener to itself, calling it
 * from its own notify helpers. With a max of 4 it also draws step lines and a rounded fill for the
 * lowest segment.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.torbelio.voice.mobile.support.DensityUtil;

public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The listener is kept here and not passed to super, so SeekBar's own callbacks never
        // reach it. Only this class's notify methods and touch handling call it.
        this.changeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and translating by -height maps the horizontal axis onto the view's
        // height, so x 0 lands at the bottom edge and grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
        drawTicks(c);
    }

    private int count = 4;

    private int round = DensityUtil.dpToPxInt(5);
    private Paint prePaint, preProgressPaint;

    private void drawTicks(Canvas c) {
        int width = getWidth();
        int mHeight = getHeight();
        int max = getMax();
        if (prePaint == null) {
            prePaint = new Paint();
            prePaint.setStrokeWidth(1);
            prePaint.setStyle(Paint.Style.FILL);
            prePaint.setAntiAlias(true);
            prePaint.setColor(Color.parseColor("#33FFFFFF"));
        }
        if (preProgressPaint == null) {
            preProgressPaint = new Paint();
            preProgressPaint.setStrokeWidth(4);
            preProgressPaint.setStyle(Paint.Style.FILL);
            preProgressPaint.setAntiAlias(true);
            preProgressPaint.setColor(Color.parseColor("#298269"));

        }
        // Runs only when max equals count (4). For example, height 400 gives an interval of 100
        // and lines at 0, 100, 200 and 300 along the rotated axis, and the lowest segment is
        // filled with its bottom corners rounded by round pixels.
        if (max == count) {
            int interval = mHeight / count;
            int mProgress = getProgress();
            for (int i = 0; i < count; i++) {
                c.drawLine(interval * i, 0, interval * i, width, prePaint);
            }
            c.drawRect(new RectF(round, 0, interval + 1, width), preProgressPaint);
            c.drawRect(new RectF(0, round, round, width - round), preProgressPaint);
            c.drawArc(new RectF(0, width - round * 2, round * 2, width),90, 90, true, preProgressPaint);
            c.drawArc(new RectF(0,0,round*2,round*2),180,90,true,preProgressPaint);
        }
    }

    private Drawable thumbDrawable;

    /**
     * Moves the thumb drawable along the unrotated axis to position times the usable length while
     * keeping its old cross-axis bounds, then reports the current progress to the listener.
     */
    void setThumbPosition(float position, boolean fromUser) {

        if (thumbDrawable != null) {
            int top = getHeight();
            layoutThumb(top, thumbDrawable, position, Integer.MIN_VALUE);
            invalidate();
        }
        if (changeListener != null) {
            changeListener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    private void layoutThumb(int top, Drawable thumb, float scale, int gap) {
        int available = top - this.getPaddingLeft() - this.getPaddingRight();
        int thumbWidth = thumb.getIntrinsicWidth();
        int thumbHeight = thumb.getIntrinsicHeight();
        // For example, a top (the height) of 300 with paddings 10 and 10 gives available 280, and
        // scale 0.5 then gives thumbPos (int)(140 + 0.5) = 140.
        int thumbPos = (int) (scale * (float) available + 0.5F);
        int topBound;
        int bottomBound;
        // Integer.MIN_VALUE means keep the existing top and bottom bounds.
        if (gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            topBound = oldBounds.top;
            bottomBound = oldBounds.bottom;
        } else {
            topBound = gap;
            bottomBound = gap + thumbHeight;
        }

        thumb.setBounds(thumbPos, topBound, thumbWidth + thumbPos, bottomBound);

    }


    @Override
    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        super.setThumb(thumb);
    }

    void notifyStartTrackingTouch() {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTrackingTouch() {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }

    int lastProgress = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            // A disabled bar declines the gesture; otherwise every event is consumed by the return
            // true below.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTrackingTouch();
                lastProgress = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the drag.
                disallowParentIntercept();
                // Touch y grows downward, so the top maps to max. For example, max 4, height 400
                // and y 150 give (int)1.5 = 1 and progress 3, and values outside the view are
                // clamped to 0..max below.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                if (progress > getMax()) {
                    progress = getMax();
                }
                if (progress < 0) {
                    progress = 0;
                }
                if (getMax() == count) {
                    // With the stepped max, the lowest step a drag can reach is 1.
                    if (progress == 0) {
                        progress = 1;
                    }
                }

                setProgress(progress);
                if (changeListener != null) {
                    // This compares against the first move's progress, since lastProgress is set
                    // only once per press. With max 4 the progress stays within 1..4, so the jump
                    // never exceeds 5 and only the next branch reports.
                    if (Math.abs(progress - lastProgress) > 5 && lastProgress > 0) {
                        changeListener.onProgressChanged(this, progress, true);
                    }
                }
                if (changeListener != null) {
                    if (getMax() == count) {
                        changeListener.onProgressChanged(this, progress, true);
                    }
                }
                if (lastProgress < 0) {

                    lastProgress = progress;
                }

                break;
            case MotionEvent.ACTION_UP:
                notifyStopTrackingTouch();
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                notifyStopTrackingTouch();
                setPressed(false);
                break;
        }
        return true;
    }
}
