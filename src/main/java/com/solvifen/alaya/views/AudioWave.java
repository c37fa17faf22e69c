/*
 * Draws a recording waveform: a filled background, then a countdown of icon frames driven by a
 * Timer, then scrolling bars built from points fed in through addUpperPoint and addLowerPoint. The
 * index field links these phases. onSizeChanged starts the countdown from 4, or jumps straight to
 * 0 when time progress is hidden. Each 800 ms tick lowers index, and drawWaveform chooses what to
 * draw from its value. The point lists are appended by the add methods and trimmed and read while
 * drawing, all under the view's own monitor. reset() clears the points, stops the timer and
 * returns index to 4.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbelio.record.R;
import com.torbelio.voice.mobile.support.BitmapUtils;
import com.torbelio.voice.mobile.support.DensityUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AudioWave extends WaveFormData {

    //画笔
    private Paint centerPaint;
    /**
     * Bars and the idle line get the waveform line colour through the -2 sentinel in createPaint.
     */
    private Paint barPaint;
    private Paint backgroundPaint;
    private Paint timerPaint;
    private Paint textPaint;
    /**
     * gapWidth is each bar's width in pixels and barOffset the extra space after it, so bars sit 2
     * px apart; barStep divides the half width to cap how many points are kept.
     */
    private int gapWidth = 1;
    /**
     * Converted once from 2 dp to pixels; it is used as the dot radius, for the line end margins
     * and to shrink the bar scale.
     */
    private float lineWidth = DensityUtil.dpToPx(2);
    private RectF waveRect;
    private RecordProgressView.ProgressTimerListener timerListener;

    private int barOffset = 1;
    private int barStep = 1;

    /**
     *  上部和下部的起始点坐标
     */
    private final ArrayList<Float> upperStartValues = new ArrayList<>();
    private final ArrayList<Float> upperEndValues = new ArrayList<>();
    private final ArrayList<Float> lowerStartValues = new ArrayList<>();
    private final ArrayList<Float> lowerEndValues = new ArrayList<>();

    private Timer timer;
    /**
     * Counts down from defaultIndex to 0, where 0 means the waveform phase; the timer thread
     * writes it and drawing reads it.
     */
    private int defaultIndex = 4;
    private int index = defaultIndex;

    private boolean started;
    /**
     * Static, so every AudioWave instance shares one value; it is true during the countdown and
     * false once bars are drawn or after reset().
     */
    public static boolean drawingWave = false;

    private boolean showTimeProgress = true;
    /**
     * While index counts down, entry index - 1 supplies the countdown icon; the array has three
     * entries.
     */
    private int[] timerIconIds = {R.drawable.icon_timer_index_1, R.drawable.icon_timer_index_2, R.drawable.icon_timer_index_3};

    @Override
    public void setTimerListener(RecordProgressView.ProgressTimerListener timerListener) {
        this.timerListener = timerListener;
    }

    @Override
    public void setShowTimeProgress(boolean showTimeProgress) {
        this.showTimeProgress = showTimeProgress;
    }

    public AudioWave(Context context) {
        super(context);
        init(context);
    }

    public AudioWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        initPaints();
    }

    /**
     * #19FFFFFF is white with alpha 0x19 (about 10%), so the centre line is faint; -2 is the
     * sentinel that createPaint maps to the waveform line colour resource.
     */
    private void initPaints(){
        //初始化画笔
        centerPaint = createPaint(Color.parseColor("#19FFFFFF"), 3f);
        barPaint = createPaint(-2, 3f);
        backgroundPaint = createPaint(getResources().getColor(R.color.record_audio_waveform_bg), 4f);
        timerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timerPaint.setColor(getResources().getColor(R.color.color_wave_timer));
        textPaint = createPaint(getResources().getColor(R.color.white), 4f);
        textPaint.setTextSize(DensityUtil.dpToPx(80));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onSizeChanged(int w, int h) {
        super.onSizeChanged(w, h);
        started = true;
        initWaveRect();
        if (showTimeProgress) {
            startTimer();
        } else {
            index = 0;
            if (timerListener != null) {
                timerListener.onTimerFinish();
            }
        }
        // postInvalidate queues the redraw instead of drawing inline and, unlike invalidate, may
        // be called off the UI thread.
        postInvalidate();
    }

    private void startTimer() {
        // A countdown still running from an earlier start is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        // index is not reset here, so the countdown continues from its current value; reset() is
        // what puts it back to 4.
        timer = new Timer();
        // Delay 0 and period 800 ms, so starting from 4 the ticks give 3 at 0 ms, 2 at 800, 1 at
        // 1600 and 0 at 2400; at 0 the listener is told and the timer stops itself.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                index--;
                // The task runs on the Timer's own thread, so the redraw is posted rather than
                // drawn here.
                postInvalidate();
                if (index <= 0) {
                    if (timerListener != null) {
                        timerListener.onTimerFinish();
                    }
                    timer.cancel();
                    timer = null;
                }
            }
        },0, 800);    //计时器
    }

    private void initWaveRect() {
        // Built once from the first measured size; later size changes keep the original rect.
        if (waveRect != null) return;
        float measuredWidth = getMeasuredWidth();
        float measuredHeight = getMeasuredHeight();
        waveRect = new RectF(0, 0, measuredWidth, measuredHeight);
    }

    private Paint createPaint(int color, float strokeWidth) {
        int paintColor;
        // -2 is a sentinel for the waveform line colour, so the opaque colour 0xFFFFFFFE itself
        // can't be requested through this method.
        if (-2 == color) {
            paintColor = getResources().getColor(R.color.record_audio_waveform_line);
        } else {
            paintColor = color;
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);    //样式
        paint.setColor(paintColor);            //颜色
        paint.setAntiAlias(true);        //得到抗锯齿的效果（柔和）
        paint.setStrokeWidth(strokeWidth);//设置线宽
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaveform(canvas);
    }

    private int top;
    private int bottom;
    private int width;
    private int height;

    /**
     * 绘制波形图
     *
     * @param canvas
     */
    private void drawWaveform(Canvas canvas) {
        // These four fields are recomputed on every draw and read by the helpers below, so the
        // helpers rely on this pass having set them.
        top = getPaddingTop();
        bottom = getMeasuredHeight() - getPaddingBottom();
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        initWaveRect();
        //绘制背景
        canvas.drawRect(waveRect, backgroundPaint);
        //开始瞬间，绘制一条线
        if (getIndex() == defaultIndex) {
            // index equals defaultIndex only before the first timer tick or after reset(), so this
            // faint line marks the state before a countdown.
            drawCenterLine(canvas);
        }
        if (getIndex() == 0) {
            //闲置中线
            drawIdleLine(canvas);
        }
        // Once the countdown is over, each frame draws the bars and posts the WaveRefreshFactory
        // runnable 30 ms later, so every draw in this state queues one more.
        if (started && getIndex() == 0) {
            drawingWave = false;
            //绘制点集合
            drawHalves(canvas);
            postDelayed(WaveRefreshFactory.create(this), 30L);
        }
        // During the countdown only the icon is drawn over the background; the bars are held back.
        if (started && getIndex() > 0) {
            drawingWave = true;
            //绘制动画图标
            drawCountdown(canvas);
        }
    }

    private void drawCountdown(Canvas canvas) {
        if (index > 0) {
            // The icon is decoded from resources on every frame and passed to
            // BitmapUtils.scaleBitmap with a fifth of the view width, then centred using integer
            // division.
            Bitmap image = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(),
                    timerIconIds[index - 1]), getWidth() / 5);
            canvas.drawBitmap(image, (getWidth()/2 - image.getWidth() / 2),(getHeight()/2 - image.getHeight() / 2), textPaint);
        }
    }

    /**
     * Synchronized, so the add methods and reset(), which lock the same monitor, can't change the
     * point lists mid-walk.
     */
    private synchronized void drawHalves(Canvas canvas) {
        drawUpperBars(canvas);
        drawLowerBars(canvas);
    }

    /**
     * 绘制上半部分
     *
     * @param canvas
     */
    private void drawUpperBars(Canvas canvas) {
        if (upperStartValues == null) {
            return;
        }
        if (upperStartValues.size() == 0) {
            return;
        }
        if (upperEndValues == null) {
            return;
        }
        if (upperEndValues.size() == 0) {
            return;
        }
        //居中，x轴线上
        float x = width / 2.0f;
        float centralLine = top + height / 2.0f;
        // distance turns a point value into a pixel offset from the centre line, leaving a margin
        // of 2 line widths at top and bottom.
        float distance = (height / 2.0f) - lineWidth * 2;
        // Upper points are drawn leftwards from the centre. Width 302 gives x 151, which is odd,
        // so x becomes 150. A fractional centre such as 150.5 also fails the even test and drops
        // to 149.5.
        if (x % 2 != 0) {
            x -= 1;
        }
        // Trimming first drops the oldest points from the front; with x 150 and barStep 1, at most
        // 149 points remain.
        trimUpper(x);
        int current = upperStartValues.size();
        // Walks from the newest point backwards and stops when current reaches 4, so entries 0 to
        // 3 are never drawn and a list of fewer than 5 points draws nothing.
        while (current >= 5 && started) {
            current--;
            if (current < 0) {
                return;
            }
            float psy = upperStartValues.get(current) * distance;
            float pey = upperEndValues.get(current) * distance;
            // Offsets under one pixel either way are pushed to ±1 so a quiet sample still shows a
            // bar; for example, 0.3 becomes 1 and -0.4 becomes -1.
            if (psy >= 0 && psy < 1) {
                psy = 1;
            } else if (psy > -1 && psy < 0) {
                psy = -1;
            }
            if (pey >= 0 && pey < 1) {
                pey = 1;
            } else if (pey > -1 && pey < 0) {
                pey = -1;
            }
            float pyStart = centralLine - psy;
            float pyEnd = centralLine - pey;
            // Each bar moves 2 px left and is gapWidth wide, so with x 150 the newest bar spans
            // 148 to 149.
            x -= barOffset;
            x -= gapWidth;
            // Equal ends would give a zero-height rectangle, so the end is pushed 2 px down to
            // keep the bar visible.
            if (pyStart == pyEnd) {
                pyEnd += 2;
            }
            drawBar(canvas, barPaint, x, pyStart, x + gapWidth, pyEnd);
        }
    }

    /**
     *  删除upper点集合
     * @param x
     */
    private synchronized void trimUpper(float x) {
        // The start and end lists are trimmed separately but stay the same length, because
        // addUpperPoint appends to both under the same lock.
        while (upperStartValues.size() >= x / barStep) {
            upperStartValues.remove(0);
        }
        while (upperEndValues.size() >= x / barStep) {
            upperEndValues.remove(0);
        }
    }

    private synchronized void drawBar(Canvas canvas,
                                      Paint paint,
                                      float lx,
                                      float ly,
                                      float rx,
                                      float ry) {
        // A null canvas or paint draws nothing instead of throwing.
        if (paint == null || canvas == null) {
            return;
        }
        canvas.drawRect(lx, ly, rx, ry, paint);
    }

    /**
     * 绘制下半部分
     *
     * @param canvas
     */
    private void drawLowerBars(Canvas canvas) {
        if (lowerStartValues == null) {
            return;
        }
        if (lowerStartValues.size() == 0) {
            return;
        }
        if (lowerEndValues == null) {
            return;
        }
        if (lowerEndValues.size() == 0) {
            return;
        }
        //居中，x轴线上
        float x = width / 2.0f;
        // Lower points are drawn rightwards from the same centre; right, the space to the right of
        // the centre made even, sets the trim limit.
        float right = width - x;
        float centerLine = top + height / 2.0f;
        float distance = (height / 2.0f) - lineWidth * 2;
        if (right % 2 != 0) {
            right -= 1;
        }
        trimLower(right);
        int current = lowerStartValues.size();
        while (current >= 5 && started) {
            current--;
            if (current < 0) {
                return;
            }
            float psy = lowerStartValues.get(current) * distance;
            float pey = lowerEndValues.get(current) * distance;
            if (psy >= 0 && psy < 1) {
                psy = 1;
            } else if (psy > -1 && psy < 0) {
                psy = -1;
            }
            if (pey >= 0 && pey < 1) {
                pey = 1;
            } else if (pey > -1 && pey < 0) {
                pey = -1;
            }
            float pyStart = centerLine - psy;
            float pyEnd = centerLine - pey;
            // x steps 2 px right per bar and the bar is drawn back from it, so with x 150 the
            // newest bar spans 151 to 152.
            x += barOffset;
            x += gapWidth;
            if (pyStart == pyEnd) {
                pyEnd += 2;
            }
            drawBar(canvas, barPaint, x - gapWidth, pyStart, x, pyEnd);
        }
    }

    /**
     * 删除lower点
     *
     * @param x
     */
    private synchronized void trimLower(float x) {

        while (lowerStartValues.size() >= x / barStep) {
            lowerStartValues.remove(0);
        }
        while (lowerEndValues.size() >= x / barStep) {
            lowerEndValues.remove(0);
        }
    }

    /**
     * 绘制中心线，开始和结束的点
     *
     * @param canvas
     */
    private void drawCenterLine(Canvas canvas) {
        if (centerPaint == null) {
            return;
        }
        // Integer division, so for an odd width such as 301 the line sits at 150 rather than
        // 150.5.
        float x = width / 2;
        //绘制线和开始结束点
        canvas.drawLine(x, top + lineWidth * 3, x, bottom - lineWidth * 3, centerPaint);
        // The line stops 3 line widths from each edge and each dot of radius lineWidth sits at 2
        // line widths, so the dots cap the line's ends.
        canvas.drawCircle(x, top + lineWidth * 2, lineWidth, centerPaint);
        canvas.drawCircle(x, bottom - lineWidth * 2, lineWidth, centerPaint);
    }

    Paint dashPaint;
    Path dashPath;
    PathEffect dashPathEffect;

    /**
     * 绘制闲置线
     *
     * @param canvas
     */
    private void drawIdleLine(Canvas canvas) {
        if (barPaint == null) {
            return;
        }
        // Before the line is drawn, a strip 4 line widths wide around the centre is repainted with
        // the background colour, covering the centre line drawn earlier.
        int x = width / 2;
        int y = height / 2;
        //居中，x轴线上
        canvas.drawRect(x - lineWidth * 2, 0, x + lineWidth * 2, height, backgroundPaint);
        canvas.drawLine(x, top + lineWidth * 3, x, bottom - lineWidth * 3, barPaint);
        canvas.drawCircle(x, top + lineWidth * 2, lineWidth, barPaint);
        canvas.drawCircle(x, bottom - lineWidth * 2, lineWidth, barPaint);
        if (getIndex() == defaultIndex) {
            // The paint, path and effect are built once and cached, so the path keeps the width
            // and height from that first draw.
            if (dashPaint == null) {
                dashPaint = createPaint(-2, 4f);
                dashPath = new Path();
                dashPath.moveTo(0, y);
                dashPath.lineTo(width, y);
                dashPaint.setStyle(Paint.Style.STROKE);
                // The pattern {8, 5, 8, 5} gives dashes 8 px long with 5 px gaps, starting at
                // phase 1.
                dashPathEffect = new DashPathEffect(new float[]{8, 5, 8, 5}, 1);
                dashPaint.setPathEffect(dashPathEffect);
            }
            canvas.drawPath(dashPath, dashPaint);
        }
    }

    @Override
    public synchronized void addUpperPoint(float start, float end) {
        super.addUpperPoint(start, end);
        if (upperStartValues != null) {
            upperStartValues.add(start);
        }
        if (upperEndValues != null) {
            upperEndValues.add(end);
        }
    }

    @Override
    public synchronized void addLowerPoint(float start, float end) {
        super.addLowerPoint(start, end);
        if (lowerStartValues != null) {
            lowerStartValues.add(start);
        }
        if (lowerEndValues != null) {
            lowerEndValues.add(end);
        }
    }

    @Override
    public synchronized void reset() {
        super.reset();
        started = false;
        drawingWave = false;
        if (upperStartValues != null) {
            upperStartValues.clear();
        }
        if (upperEndValues != null) {
            upperEndValues.clear();
        }
        if (lowerStartValues != null) {
            lowerStartValues.clear();
        }
        if (lowerEndValues != null) {
            lowerEndValues.clear();
        }
        // Cancelling stops further ticks from lowering index after it is set back to 4.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setIndex(defaultIndex);
        postInvalidate();
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
