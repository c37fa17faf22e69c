/*
 * Draws camera controls over a GL camera preview: a horizontal zoom slider near the bottom, an
 * exposure ring with a vertical slider at the touch point, and a timed box of mode tips.
 * onTouchEvent routes each gesture. ACTION_DOWN hit-tests the icons against boxes that the last
 * onDraw stored, and ACTION_MOVE feeds handlers that map positions to a zoom value or an
 * exposure-list index and pass it to setZoom or setExposureCompensation. Lifting a finger
 * schedules MSG_HIDE_TIPS, which sets needsClear so the next draw wipes the overlay. The slider
 * bounds and value ranges come from initZoomAndExposure, which reads CameraUtils and the view
 * width.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.torbelio.record.R;
import com.torbelio.voice.mobile.support.DensityUtil;
import com.solvifen.alaya.video.lib.camera.CameraUtils;
import com.solvifen.alaya.video.lib.util.CommonUtils;
import com.solvifen.alaya.video.lib.util.UiColors;
import com.solvifen.alaya.video.media.VideoUtils;

import java.util.List;
import java.util.Locale;

public class CameraViewGLSurfaceView extends CameraGLSurfaceView {
    /**
     * 隐藏提示文字
     */
    private static final int MSG_HIDE_TIPS = 1;

    /**
     * 滑动焦距和曝光控件
     */
    private static final int MODE_DRAG = 1;
    //缩放
    private static final int MODE_PINCH = 2;

    /**
     * Pixel gap kept between the zoom icon and the line segment on its left; 3dp, set in
     * initZoomAndExposure.
     */
    private int iconGap;
    //缩放
    private float zoomTouchOffset;
    //曝光
    private float exposureTouchOffset;
    // 放大或缩小倍数当前值
    private float zoomValue = 0;
    // 放大缩小倍数最小值
    private float minZoom = 0;
    // 放大缩小倍数最大值
    private float maxZoom = 0;
    //焦距滑块图标中心x坐标
    private float zoomIconX = 0;
    // 控制图片x的初始化坐标
    private float zoomMinX;
    // 图片x的相对最大的坐标
    private float zoomMaxX;
    //放大缩小倍数范围
    private float zoomRange = 0;
    //底部偏移进度条
    private float sliderBottomMargin;
    //焦距滑块触摸范围
    private float zoomHitLeft;
    /**
     * The zoom hit box is written by drawZoomControl as the icon rect grown by 6dp per side and
     * read by onZoomTouchDown, so a touch is tested against where the icon was last drawn.
     */
    private float zoomHitRight;
    private float zoomHitTop;
    private float zoomHitBottom;
    //曝光
    //曝光当前滑动位置
    private float exposureIndex;
    //最小曝率值
    private float minExposureIndex;
    //最大曝率值
    private float maxExposureIndex;
    //曝率范围
    private float exposureIndexRange;
    //控制图片x坐标
    private float exposureIconX;
    //控制图片y坐标
    private float exposureIconY;
    //曝光圆环中心y坐标
    private float exposureCenterY;
    //曝光进度条长度的一半
    private float exposureRadius;
    //防止超出view边距
    private int edgeMargin;
    //用户点击X轴
    private float touchDownX;
    //用户点击Y轴
    private float touchDownY;
    //是否拖动焦距进度条
    private boolean zoomDragging;
    //是否拖动曝光进度条
    private boolean exposureDragging;
    /**
     * Ring center; drawExposureControl copies the touch-down point here unless an exposure drag is
     * running, then shifts it inward if the ring would leave the view.
     */
    private float exposureCenterX;
    //曝光显示
    private boolean exposureVisible;
    //是否双指缩放
    private boolean isPinching = false;
    //曝光滑块触摸范围
    private float exposureBoxTop;
    /**
     * Exposure icon hit box, also from the last draw; the track ends below bound the icon's y
     * while dragging.
     */
    private float exposureBoxRight;
    private float exposureBoxBottom;
    private float exposureBoxLeft;
    private float exposureTrackTop;
    private float exposureTrackBottom;
    /**
     * All paints start as white, anti-aliased, fill style with stroke width 4 through initPaint;
     * ringPaint alone is switched to stroke.
     */
    private Paint zoomLinePaint;
    private Paint zoomIconPaint;
    private Paint exposureLinePaint;
    private Paint exposureIconPaint;
    private Paint ringPaint;
    private RectF ringRect;

    /**
     * Decoded once; their sizes drive the hit boxes and the gaps in the slider lines.
     */
    private Bitmap zoomIcon;
    private Bitmap exposureIcon;

    private Paint tipsBackgroundPaint;
    private Paint tipsTextPaint;
    private Paint labelPaint;
    private boolean tipsVisible;
    /**
     * Written in drawZoomControl and used as the divisor in onZoomDrag, so a drag only maps
     * correctly after one draw.
     */
    private float zoomTrackLength;
    /**
     * Always 2 * exposureRadius once the control has been drawn; divisor in onExposureDrag.
     */
    private float exposureTrackLength;
    /**
     * Compared with localized strings in drawModeTips to choose the tip text.
     */
    private String currentMode;

    //是否清空画布
    private boolean needsClear = true;
    //模式
    private int mode = 0;
    //按下的坐标
    private PointF touchPoint = new PointF();
    //两个手指中心点间的距离
    private float pinchStartDistance;
    //重置放大倍数
    private float defaultZoom = 0;
    //重置曝光度
    private float defaultExposureIndex = 0;
    //滑动监听
    private ActionMoveListener actionMoveListener;
    private GestureDetector gestureDetector;
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return false;
        }
    };

    /**
     * Builds paints and bitmaps only; ranges and slider geometry wait for initZoomAndExposure.
     */
    public CameraViewGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The listener gets the touch-down x and the lift x of gestures that were neither a zoom drag
     * nor a pinch.
     */
    public void setActionMove(ActionMoveListener actionMoveListener) {
        this.actionMoveListener = actionMoveListener;
    }

    public interface ActionMoveListener {
        void onDrag(float downX, float moveX);
    }

    /**
     * Both dragging flags are set true so that onDraw skips both controls, since zoom draws only
     * when exposureDragging is false and exposure only when zoomDragging is false; they stay so
     * until the next ACTION_DOWN tests them again. Removing the pending message first restarts the
     * 2000 ms hide timer on repeated calls.
     */
    public void setModel(String model) {//显示当前模式提示
        currentMode = model;
        tipsVisible = true;
        needsClear = false;
        //隐藏焦距和曝光控件
        exposureDragging = true;
        zoomDragging = true;
        handler.removeMessages(MSG_HIDE_TIPS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 2000);
        postInvalidate();
    }

    //初始化变量
    private void initViews() {
        zoomLinePaint = new Paint();
        initPaint(zoomLinePaint);
        zoomIconPaint = new Paint();
        initPaint(zoomIconPaint);
        zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon_zoom);
        ringPaint = new Paint();
        initPaint(ringPaint);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringRect = new RectF();

        exposureLinePaint = new Paint();
        initPaint(exposureLinePaint);
        exposureIconPaint = new Paint();
        initPaint(exposureIconPaint);
        exposureIcon = BitmapFactory.decodeResource(getResources(), R.drawable.video_btn_exposure);

        //视频模式提示
        tipsBackgroundPaint = new Paint();
        initPaint(tipsBackgroundPaint);
        tipsBackgroundPaint.setColor(UiColors.translucentBlack);
        tipsTextPaint = new Paint();
        initPaint(tipsTextPaint);
        tipsTextPaint.setTextSize(DensityUtil.spToPx(12));
        labelPaint = new Paint();
        initPaint(labelPaint);
        labelPaint.setColor(this.getResources().getColor(R.color.record_video_tips_bg));
        labelPaint.setTextSize(DensityUtil.spToPx(12));
    }

    /**
     * Shared base for every paint; callers override color, style or text size afterwards.
     */
    private void initPaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.getResources().getColor(R.color.white));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
    }

    /**
     * Zoom runs from 0 to the camera maximum; exposure is handled by index into the camera's
     * compensation list, not by the compensation value. Current values are also saved as the
     * defaults that clearView and onExposureTouchDown restore.
     */
    @Override
    public void initZoomAndExposure() {
        iconGap = DensityUtil.dpToPxInt(3);
        //放大缩小
        minZoom = 0;
        maxZoom = CameraUtils.getMaxZoom();
        zoomValue = CameraUtils.getZoom();
        defaultZoom = zoomValue;
        this.zoomRange = this.maxZoom - this.minZoom;
        // Modes 0 and 2 use a 28dp side inset and 15dp bottom margin, modes 1 and 3 use 162dp and
        // 80dp; any other displayMode keeps the previous values. zoomMaxX mirrors the left inset.
        if (displayMode == 0 || displayMode == 2) {
            zoomMinX = DensityUtil.dpToPxInt(28);
            zoomMaxX = this.getWidth() - zoomMinX;
            sliderBottomMargin = DensityUtil.dpToPxInt(15);
        } else if (displayMode == 1 || displayMode == 3) {
            zoomMinX = DensityUtil.dpToPxInt(162);
            zoomMaxX = this.getWidth() - zoomMinX;
            sliderBottomMargin = DensityUtil.dpToPxInt(80);
        }

        //曝光
        this.exposureRadius = DensityUtil.dpToPxInt(48);
        //防止超出view边距
        edgeMargin = DensityUtil.dpToPxInt(3);
        List<Integer> exposures = CameraUtils.getExposureCompensations();
        // An empty or null list leaves every exposure field unchanged.
        if (null != exposures && exposures.size() > 0) {
            this.minExposureIndex = 0;
            this.maxExposureIndex = exposures.size() - 1;
            // Finds the index whose value equals the current compensation; with [-2, -1, 0, 1, 2]
            // and a current value of 0, exposureIndex becomes 2 and the range 4. If no entry
            // matches, the earlier index stays.
            for (int i = 0; i < exposures.size(); i++) {
                if (exposures.get(i).equals((int) CameraUtils.getExposureCompensation())) {
                    exposureIndex = i;
                    defaultExposureIndex = exposureIndex;
                }
            }
            exposureIndexRange = maxExposureIndex - minExposureIndex;
        }
    }

    /**
     * Controls and tips are drawn first; when needsClear is set, the CLEAR pass then paints the
     * whole canvas transparent, wiping everything drawn on it in this pass. This is how the
     * overlay disappears after MSG_HIDE_TIPS or clearView.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!exposureDragging && drawZoomControlAllowed()) {
            drawZoomControl(canvas);
        }
        if (!zoomDragging && exposureVisible) {
            drawExposureControl(canvas);
        }
        if (tipsVisible) {
            drawModeTips(canvas);
        }
        if (needsClear) {
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(clearPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        }


    }

    /**
     * The box sits 16dp above the bottom, is 52dp tall, and is inset 20dp (modes 0, 2) or 68dp
     * (modes 1, 3). If currentMode matches none of the known strings, the method returns after
     * drawing the empty box.
     */
    private void drawModeTips(Canvas canvas) {
        if (currentMode == null) {
            return;
        }
        float startX = 0;
        float endX = 0;
        if (displayMode == 0 || displayMode == 2) {
            startX = DensityUtil.dpToPxInt(20);
            endX = getWidth() - startX;
        } else if (displayMode == 1 || displayMode == 3) {
            startX = DensityUtil.dpToPxInt(68);
            endX = getWidth() - startX;
        }
        float marginBottom = DensityUtil.dpToPxInt(16);
        float boxHeight = DensityUtil.dpToPxInt(52);
        int top = (int) (getHeight() - marginBottom - boxHeight);
        int bottom = (int) (getHeight() - marginBottom);
        RectF rect = new RectF(startX, top, endX, bottom);
        canvas.drawRoundRect(rect, 20, 15, tipsBackgroundPaint);
        float textX = startX + DensityUtil.dpToPxInt(15);
        String spliteText = getResources().getString(R.string.record_video_mode_current);
        String modeStr = "";
        String modeTips = "";
        if (currentMode.equals(getResources().getString(R.string.record_video_observe))) {
            modeStr = getResources().getString(R.string.record_video_tips_observe);
            modeTips = getResources().getString(R.string.record_video_mode_standard_hint);
        } else if (currentMode.equals(getResources().getString(R.string.record_video_selfie))) {
            modeStr = getResources().getString(R.string.record_video_tips_selfie);
            modeTips = getResources().getString(R.string.record_video_mode_selfie_hint);
        } else if (currentMode.equals(getResources().getString(R.string.record_video_interview))) {
            modeStr = getResources().getString(R.string.record_video_tips_interview);
            modeTips = getResources().getString(R.string.record_video_mode_interview_hint);
        } else if (currentMode.equals(getResources().getString(R.string.record_video_interview_mike))) {
            modeStr = getResources().getString(R.string.record_video_tips_interview);
            modeTips = getResources().getString(R.string.record_video_mode_interview_mike);
        } else if (currentMode.equals(getResources().getString(R.string.dialog_sence_mike_audio_normal_))) {
            modeStr = getResources().getString(R.string.dialog_sence_mike_audio_normal_);
            modeTips = getResources().getString(R.string.record_video_mode_normal_mike);
        } else if (currentMode.equals(getResources().getString(R.string.dialog_sence_mike_audio_please_))) {
            modeStr = getResources().getString(R.string.dialog_sence_mike_audio_please_);
            modeTips = getResources().getString(R.string.record_video_mode_please_mike);
        } else {
            return;
        }
        // In modes 0 and 2 the baseline is a fixed 22dp below the box top. In modes 1 and 3 it
        // centers the text: with top 100, bottom 152, font top -30 and bottom 8, (100 + 152 - 8 +
        // 30) / 2 = 137.
        float textY = 0;
        if (displayMode == 0 || displayMode == 2) {
            textY = top + DensityUtil.dpToPxInt(22);
        } else if (displayMode == 1 || displayMode == 3) {
            Paint.FontMetricsInt fontMetricsInt = labelPaint.getFontMetricsInt();
            textY = (top + bottom - fontMetricsInt.bottom - fontMetricsInt.top) / 2f;
        }

        // The label, the mode name and the first hint line share one baseline, each starting where
        // the previous one's measured width ends.
        canvas.drawText(spliteText, textX, textY, labelPaint);
        Rect labelBounds = new Rect();
        labelPaint.getTextBounds(spliteText, 0, spliteText.length(), labelBounds);
        textX += labelBounds.width();
        textX += DensityUtil.dpToPxInt(2);
        canvas.drawText(modeStr, textX, textY, tipsTextPaint);
        Rect modeBounds = new Rect();
        tipsTextPaint.getTextBounds(modeStr, 0, modeStr.length(), modeBounds);
        textX += modeBounds.width();
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float fontHeight = fm.descent - fm.ascent;
        Locale locale = getResources().getConfiguration().locale;
        // Languages whose code ends in "en" get a 4dp gap before the hint, others 2dp.
        textX = textX + (locale.getLanguage().endsWith("en") ? DensityUtil.dpToPxInt(4) : DensityUtil.dpToPxInt(2));
        float width = rect.right - textX - DensityUtil.dpToPxInt(18);
        int linSpliteWidth = DensityUtil.dpToPxInt(15);
        // The hint wraps to the space left of the box's right edge minus 18dp. Lines after the
        // first restart 15dp in from the box's left edge, and each step down is leading plus
        // ascent-to-descent height plus 5dp.
        String[] lineStr = CommonUtils.splitTextByWidth(modeTips, labelPaint, width);
        for (int i = 0; i < lineStr.length; i++) {
            if (0 != i) {
                textX = startX + linSpliteWidth;
            }
            canvas.drawText(lineStr[i], textX, textY, labelPaint);
            textY += fm.leading + fontHeight;
            textY += DensityUtil.dpToPxInt(5);
        }
    }

    //曝光绘制
    private void drawExposureControl(Canvas canvas) {
        float ringRadius = DensityUtil.dpToPxInt(32);
        if (!exposureDragging) {
            exposureCenterX = touchDownX;
            exposureCenterY = touchDownY;
        }
        float left = exposureCenterX - ringRadius;
        float right = exposureCenterX + ringRadius;
        float top = exposureCenterY - ringRadius;
        float bottom = exposureCenterY + ringRadius;
        // An edge overflow shifts the center back inside. With radius 96 px, margin 9 and center x
        // 40, left is -56, so the center moves to 105 and left becomes 9. On the right the center
        // moves left by radius plus margin: width 1000 and center 990 give 885.
        if (left < 0) {
            exposureCenterX += -left + edgeMargin;
            left = exposureCenterX - ringRadius;
            right = exposureCenterX + ringRadius;
        }
        if (right > getWidth()) {
            exposureCenterX -= (right - exposureCenterX) + edgeMargin;
            left = exposureCenterX - ringRadius;
            right = exposureCenterX + ringRadius;
        }
        if (top < 0) {
            exposureCenterY += -top + edgeMargin;
            top = exposureCenterY - ringRadius;
            bottom = exposureCenterY + ringRadius;
        }
        if (bottom > getHeight()) {
            exposureCenterY -= (bottom - exposureCenterY) + edgeMargin;
            top = exposureCenterY - ringRadius;
            bottom = exposureCenterY + ringRadius;
        }
        ringRect.left = left;
        ringRect.top = top;
        ringRect.right = right;
        ringRect.bottom = bottom;
        canvas.drawArc(ringRect, 0, 360, false, ringPaint);
        exposureTrackLength = exposureRadius * 2;
        // The icon goes 5dp right of the ring, or 5dp left of it when it would pass the view's
        // right edge.
        exposureIconX = right + DensityUtil.dpToPxInt(5);
        if (exposureIconX + exposureIcon.getWidth() > getWidth()) {
            exposureIconX = left - DensityUtil.dpToPxInt(5) - exposureIcon.getWidth();
        }
        // Maps the index linearly onto a track 2 * exposureRadius long centered on the ring, with
        // index 0 at the top; for five entries, index 2 lands on the ring center. The result is
        // the icon's center y.
        exposureIconY = (exposureIndex / (maxExposureIndex - minExposureIndex)) * exposureRadius * 2 + (exposureCenterY - exposureRadius);

        float iconX = exposureIconX;
        float iconY = exposureIconY - exposureIcon.getHeight() / 2;

        // Hit box is the icon rect grown 6dp per side, read on the next ACTION_DOWN.
        exposureBoxLeft = iconX - DensityUtil.dpToPxInt(6);
        exposureBoxTop = iconY - DensityUtil.dpToPxInt(6);
        exposureBoxRight = iconX + exposureIcon.getWidth() + DensityUtil.dpToPxInt(6);
        exposureBoxBottom = iconY + exposureIcon.getHeight() + DensityUtil.dpToPxInt(6);
        float lineTopX = exposureIconX + exposureIcon.getWidth() / 2f - DensityUtil.dpToPxInt(1);
        float lineBottomX = lineTopX;
        float lineTopStartY = iconY - edgeMargin;
        float lineTopStopY = exposureCenterY - exposureRadius;
        // Track ends are stored here for the clamp in onExposureDrag.
        exposureTrackTop = lineTopStopY;
        float lineBottomStartY = iconY + exposureIcon.getHeight() + DensityUtil.dpToPxInt(2);
        float lineBottomStopY = exposureCenterY + exposureRadius;
        exposureTrackBottom = lineBottomStopY;
        // Near a track end, the segment on that side collapses to zero length instead of
        // overlapping the icon.
        if (iconY <= lineTopStopY + edgeMargin) {
            lineTopStartY = lineTopStopY;
        }
        if (iconY + exposureIcon.getHeight() + edgeMargin >= lineBottomStopY) {
            lineBottomStartY = lineBottomStopY;
        }
        canvas.drawLine(lineTopX, lineTopStartY, lineBottomX, lineTopStopY, exposureLinePaint);
        canvas.drawLine(lineBottomX, lineBottomStartY, lineBottomX, lineBottomStopY, exposureLinePaint);
        canvas.drawBitmap(exposureIcon, iconX, iconY, exposureIconPaint);

    }

    //焦距绘制
    private void drawZoomControl(Canvas canvas) {
        // With minZoom 0 as initZoomAndExposure sets it, zoomValue maps onto [zoomMinX, width -
        // zoomMinX]: width 1080, inset 84, max 99 and zoom 33 give 33 / 99 * 912 + 84 = 388.
        zoomIconX = ((zoomValue / (maxZoom - minZoom)) * (getWidth() - zoomMinX * 2)) + zoomMinX;
        zoomTrackLength = getWidth() - 2 * zoomMinX;

        float leftStartX = zoomMinX;
        float leftStartY = getHeight() - sliderBottomMargin;
        // The left segment stops iconGap before the icon and the right one starts 2dp after it;
        // each collapses to zero length when the icon nears that end.
        float leftStartStopX = zoomIconX - (zoomIcon.getWidth() / 2f) - iconGap;
        float leftStartStopY = leftStartY;
        float line = zoomIconX - (zoomIcon.getWidth() / 2f);
        float iconY = leftStartY - (zoomIcon.getHeight() / 2f);

        zoomHitLeft = line - DensityUtil.dpToPxInt(6);
        zoomHitTop = iconY - DensityUtil.dpToPxInt(6);
        zoomHitRight = line + zoomIcon.getWidth() + DensityUtil.dpToPxInt(6);
        zoomHitBottom = iconY + zoomIcon.getHeight() + DensityUtil.dpToPxInt(6);
        float rightStartX = zoomIconX + (zoomIcon.getWidth() / 2f) + DensityUtil.dpToPxInt(2);
        float rightStartY = getHeight() - sliderBottomMargin;
        float rightStopX = getWidth() - zoomMinX;
        float rightStopY = getHeight() - sliderBottomMargin;
        if (line <= leftStartX + iconGap) {
            leftStartStopX = leftStartX;
        }
        if (line + zoomIcon.getWidth() + iconGap >= rightStopX) {
            rightStartX = rightStopX;
        }
        canvas.drawLine(leftStartX, leftStartY, leftStartStopX, leftStartStopY, zoomLinePaint);
        canvas.drawLine(rightStartX, rightStartY, rightStopX, rightStopY, zoomLinePaint);
        canvas.drawBitmap(zoomIcon, zoomIconX - (zoomIcon.getWidth() / 2f), getHeight() - sliderBottomMargin - (zoomIcon.getHeight() / 2f), zoomIconPaint);

    }


    /**
     * MSG_HIDE_TIPS only sets needsClear and redraws; tipsVisible stays true until the next touch
     * down, but the clear pass wipes the tips anyway.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_TIPS) {
                needsClear = true;
                postInvalidate();
            }
        }

    };

    /**
     * Always returns true so the view keeps getting the whole gesture. The zoom hit test runs
     * before onExposureTouchDown, which moves the ring to every new touch and resets exposure.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onZoomTouchDown(event);
                onCameraTouchDown(event);
                onExposureTouchDown(event);
                isPinching = false;
                needsClear = false;
                tipsVisible = false;
                handler.removeMessages(MSG_HIDE_TIPS);
                postInvalidate();
                break;
            // A second finger switches to pinch mode and records the starting spacing that
            // onPinchZoom scales from.
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = MODE_PINCH;
                isPinching = true;
                pinchStartDistance = VideoUtils.getFingerSpacing(event);
                handler.removeMessages(MSG_HIDE_TIPS);
                break;
            // All three handlers run on every move; each checks its own flag or mode.
            case MotionEvent.ACTION_MOVE:
                onZoomDrag(event);
                onPinchZoom(event);
                onExposureDrag(event);
                break;
            // Lifting any finger ends a zoom drag and pinch mode. isPinching stays true until the
            // next ACTION_DOWN, so no swipe callback fires for the rest of that gesture. The 3000
            // ms timer then clears the overlay.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //拖动焦距时隐藏曝光控件
                if (zoomDragging) {
                    exposureVisible = false;
                }
                if (actionMoveListener != null && !zoomDragging && !isPinching) {
                    actionMoveListener.onDrag(touchDownX, event.getX());
                }
                zoomDragging = false;
                mode = 0;
                handler.removeMessages(MSG_HIDE_TIPS);
                handler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 3000);
                break;
        }
        return true;
    }

    /**
     * Restores the zoom value and exposure index saved by initZoomAndExposure and wipes the
     * overlay on the next draw.
     */
    @Override
    protected void clearView() {
        super.clearView();
        needsClear = true;
        zoomValue = defaultZoom;
        exposureIndex = defaultExposureIndex;
        postInvalidate();
    }

    //OnExposureTouchDown
    private void onExposureTouchDown(MotionEvent event) {
        touchDownX = event.getX();
        touchDownY = event.getY();
        exposureDragging = isInsideRect(event, exposureBoxLeft, exposureBoxRight, exposureBoxTop, exposureBoxBottom);
        exposureTouchOffset = exposureIconY - event.getY();
        exposureVisible = true;
        exposureIndex = defaultExposureIndex;
        setExposureCompensation(0);
    }

    //OnZoomTouchDown
    private void onZoomTouchDown(MotionEvent event) {
        zoomDragging = isInsideRect(event, zoomHitLeft, zoomHitRight, zoomHitTop, zoomHitBottom);
        mode = MODE_DRAG;
        touchPoint.set(event.getX(), event.getY());
        zoomTouchOffset = zoomIconX - event.getX();
    }




    /**
     * 点击位置是否在指定范围内
     *
     * @param motionEvent 点击事件
     *
     * @return 是否在指定范围内的boolean
     */
    private synchronized boolean isInsideRect(MotionEvent motionEvent, float left, float right, float top, float bottom) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    //OnExposureDrag
    private void onExposureDrag(MotionEvent event) {
        if (exposureDragging) {
            exposureIconY = event.getY() + exposureTouchOffset;
            if (exposureIconY < exposureTrackTop) {
                exposureIconY = exposureTrackTop;
            }
            if (exposureIconY > exposureTrackBottom) {
                exposureIconY = exposureTrackBottom;
            }
            exposureIndex = (exposureIconY - exposureTrackTop) * exposureIndexRange / exposureTrackLength + minExposureIndex;
            List<Integer> list = CameraUtils.getExposureCompensations();
            if (null != list && list.size() > exposureIndex) {
                int value = list.get((int) exposureIndex);
                setExposureCompensation(value);
            }
            postInvalidate();
        }
    }

    //OnZoomDrag
    private void onZoomDrag(MotionEvent event) {
        if (zoomDragging && drawZoomControlAllowed()) {
            zoomIconX = event.getX() + zoomTouchOffset;
            if (zoomIconX < zoomMinX) {
                zoomIconX = zoomMinX;
            }
            if (zoomIconX > zoomMaxX) {
                zoomIconX = zoomMaxX;
            }
            zoomValue = (zoomIconX - zoomMinX) * zoomRange / zoomTrackLength + minZoom;
            setZoom((int) zoomValue);
            postInvalidate();
        }
    }

    /**
     * Adds (newDistance / pinchStartDistance - 1) of the zoom range to zoomValue, clamped to
     * [minZoom, maxZoom], so twice the spacing adds the whole range, also from 0. From the second
     * move on, onZoomDrag has first set zoomValue back from the first finger's place. Spacings of
     * 10 px or less are ignored.
     */
    private void onPinchZoom(MotionEvent event) {
        if (mode == MODE_PINCH && drawZoomControlAllowed()) {
            float newDistance = VideoUtils.getFingerSpacing(event);
            if (newDistance > 10f) {
                float scale = newDistance / pinchStartDistance;
                zoomValue += (scale - 1) * zoomRange;
                if (zoomValue >= maxZoom) {
                    zoomValue = maxZoom;
                } else if (zoomValue <= minZoom) {
                    zoomValue = minZoom;
                }
                setZoom((int) zoomValue);
                // Marking a zoom drag also hides the exposure control in onDraw, and on release
                // sets exposureVisible false.
                zoomDragging = true;
                postInvalidate();
            }
        }
    }

}
