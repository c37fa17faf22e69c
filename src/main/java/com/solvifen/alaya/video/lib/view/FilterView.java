/*
 * Draws a colored band that follows a horizontal swipe and steps through a small list of filter
 * colors. handleTouch, called by whoever owns the touches, records direction and offset. Once the
 * swipe passes 50 px, it starts a handler loop that invalidates every 50 ms. On release a Scroller
 * animates the offset to the full screen width if the swipe passed a third of it, or back to 0.
 * The draw methods follow the Scroller and, on the frame after it finishes, step currentIndex,
 * notify the listener and post MSG_STOP 300 ms later to end the loop. currentIndex moves through
 * -1 to 5 and wraps.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.torbelio.record.R;
import com.torbelio.record.RecordManager;
import com.torbelio.voice.mobile.support.DisplayUtil;
import com.solvifen.swiss.util.Logger;

public class FilterView extends View {
    /**
     * 滑动
     */
    private static final int SCROLL_THRESHOLD = 50;
    private static final int MSG_SCROLL_TICK = 10004;
    private static final int MSG_STOP = MSG_SCROLL_TICK + 1;

    /**
     * Starts at -1; advanceIndex and retreatIndex both wrap through -1, giving seven states.
     */
    private int currentIndex = -1;
    /**
     * Color resource IDs; drawNextColor reads the entry after currentIndex and drawPrevColor the
     * one before.
     */
    private int[] filterColors = new int[]{R.color.color_font_green, R.color.color_font_blue, R.color.color_font_blue_green, R.color.white, R.color.white, R.color.white};

    /**
     * 初始滑动坐标
     */
    private int downX;
    /**
     * 滑动距离
     */
    private int offset;
    /**
     * 自定义view宽高
     */
    private int width, height;
    /**
     * 当前滑动方向:-1向左，1向右
     */
    private int direction;
    /**
     * 是否正在执行滑动动画
     */
    private boolean isAnimating;
    /**
     * 是否切换滤镜
     */
    private boolean switchPending;
    /**
     * 帧制动绘制:MSG_SCROLL_TICK断续绘制，MSG_STOP停止绘制
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL_TICK:
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_TICK, 50);
                    invalidate();
                    break;
                case MSG_STOP:
                    handler.removeMessages(MSG_SCROLL_TICK);
                    break;
            }
        }
    };
    /**
     * Screen width, not view width, sets both the switch threshold and the scroll target.
     */
    private int screenWidth = DisplayUtil.getScreenSizeFromContext().x;
    /**
     * 动画滑动
     */
    private Scroller scroller = new Scroller(RecordManager.getContext());
    private OnFilterChangeListener filterChangeListener;
    private Paint fillPaint = new Paint();

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStrokeWidth(10);
    }

    /**
     * Cached for the band rectangles.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFilter(canvas);
    }

    /**
     * 绘制滤镜
     *
     * @param canvas the canvas
     */
    public void drawFilter(Canvas canvas) {
        if (direction == 1) {
            drawForwardScroll(canvas);
        } else if (direction == -1) {
            drawBackwardScroll(canvas);
        }
    }

    /**
     * 绘制正向滑动滤镜
     *
     * @param canvas The canvas
     */
    private void drawForwardScroll(Canvas canvas) {
        if (!isAnimating || !scroller.computeScrollOffset()) {
            drawNextColor(canvas);
            if (isAnimating) {
                if (switchPending) {
                    retreatIndex();
                    if (-1 == currentIndex) {
                        handler.sendEmptyMessageDelayed(MSG_STOP,
                                300);
                        if (null != filterChangeListener) {
                            filterChangeListener.onFilterChanged(currentIndex, direction);
                        }
                        offset = 0;
                        direction = 0;
                        isAnimating = false;
                        return;
                    }
                    if (null != filterChangeListener) {
                        filterChangeListener.onFilterChanged(currentIndex, direction);
                        handler.sendEmptyMessageDelayed(MSG_STOP,
                                300);
                    }
                }
                offset = 0;
                direction = 0;
                isAnimating = false;
            }
        } else {
            offset = scroller.getCurrX();
            drawNextColor(canvas);
        }
    }

    /**
     * 绘制反向滑动滤镜
     *
     * @param canvas The canvas
     */
    private void drawBackwardScroll(Canvas canvas) {
        if (!isAnimating || !scroller.computeScrollOffset()) {
            drawPrevColor(canvas);
            if (isAnimating) {
                if (switchPending) {
                    advanceIndex();
                    if (-1 == currentIndex) {
                        handler.sendEmptyMessageDelayed(MSG_STOP,
                                300);
                        if (null != filterChangeListener) {
                            filterChangeListener.onFilterChanged(currentIndex, direction);
                        }
                        offset = 0;
                        direction = 0;
                        isAnimating = false;
                        return;
                    }
                    if (null != filterChangeListener) {
                        filterChangeListener.onFilterChanged(currentIndex, direction);
                        handler.sendEmptyMessageDelayed(MSG_STOP,
                                300);
                    }
                }
                offset = 0;
                direction = 0;
                isAnimating = false;
            }
        } else {
            offset = scroller.getCurrX();
            drawPrevColor(canvas);
        }
    }

    /**
     * 绘制下一个颜色
     *
     * @param canvas the canvas
     */
    private void drawNextColor(
            Canvas canvas) {
        RectF rectF = new RectF(0, 0, offset, height);

        if (currentIndex + 1 < filterColors.length) {
            fillPaint.setColor(getResources().getColor(filterColors[currentIndex+1]));
        }else {
            fillPaint.setColor(getResources().getColor(R.color.transparent));
        }

        canvas.drawRect(rectF, fillPaint);
    }

    /**
     * 绘制上一个颜色
     *
     * @param canvas the canvas
     */
    private void drawPrevColor(Canvas canvas) {
        RectF rectF = new RectF(0, 0, width - offset, height);

        if (currentIndex - 1 > 0) {
            fillPaint.setColor(getResources().getColor(filterColors[currentIndex - 1]));
        }else {
            fillPaint.setColor(getResources().getColor(R.color.transparent));
        }
        canvas.drawRect(rectF, fillPaint);
    }

    /**
     * 向后移一位
     */
    private void advanceIndex() {
        currentIndex++;
        if (currentIndex >= filterColors.length) {
            currentIndex = -1;
        }
    }

    /**
     * 退回一位索引
     */
    private void retreatIndex() {
        // -1 steps to -2, which wraps to 5.
        currentIndex--;
        if (currentIndex < -1) {
            currentIndex = filterColors.length - 1;
        }
    }

    /**
     * Set once the redraw loop has started for this gesture; ACTION_UP animates only when it is
     * true.
     */
    boolean hasReportedMove = false;

    /**
     * 滑动事件处理
     *
     * @param event MotionEvent
     */
    public void handleTouch(MotionEvent event) {
        if (isAnimating)
            return;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasReportedMove = false;
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (downX == -1) {
                    return;
                }
                // A tap, or a swipe too short to start the redraw ticks, starts no animation and
                // leaves nothing drawn.
                if (!hasReportedMove) {
                    offset = 0;
                    direction = 0;
                    return;
                }
                isAnimating = true;
                downX = -1;
                // The comparison uses integer division; with a width of 1080, an offset above 360
                // scrolls on to 1080 and marks a switch, and anything less scrolls back to 0.
                if (offset > screenWidth / 3) {
                    scroller.startScroll(offset, 0, screenWidth
                            - offset, 0, 100 * (1 - offset / screenWidth));
                    switchPending = true;
                } else {
                    scroller.startScroll(offset, 0, -offset, 0, 100 * (
                            offset / screenWidth));
                    switchPending = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (downX == -1) {
                    return;
                }
                int x = (int) event.getX();
                // No net movement counts as leftward (-1).
                if (x > downX) {
                    direction = 1;
                } else {
                    direction = -1;
                }
                // Offset is the distance from the down point, so direction and band size follow
                // the finger live.
                offset = Math.abs(x - downX);
                if (offset > SCROLL_THRESHOLD && !hasReportedMove) {
                    Logger.e("FilterView", "ACTION_MOVE:offset = " + offset);
                    handler.sendEmptyMessage(MSG_SCROLL_TICK);
                    hasReportedMove = true;
                }
                break;
        }
    }

    /**
     * 设置滤镜切换监听
     *
     * @param l the listener
     */
    public void setOnFilterChangeListener(OnFilterChangeListener l) {
        this.filterChangeListener = l;
    }

    /**
     * 滤镜切换的辅助接口
     */
    public interface OnFilterChangeListener {
        /**
         * 滤镜颜色改变时变更的索引
         *
         * @param currentFilterIndex the index
         * @param direction          the direction
         */
        void onFilterChanged(int currentFilterIndex, int direction);
    }
}
