/*
 * Gives an ImageView rounded corners by rendering the normal view into an offscreen ARGB bitmap,
 * clearing the four corner areas outside a quarter-ellipse, and then copying that bitmap to the
 * screen. The radii are scaled to pixels once in initPaints. On every draw, each corner helper
 * builds its own path from the radii and the current width and height.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {

    private Paint maskPaint;
    private Paint bitmapPaint;
    /**
     * Corner radii in pixels once initPaints has run; the default of 5 is treated as dp and scaled
     * there.
     */
    private int cornerRadiusX = 5;
    private int cornerRadiusY = 5;

    public RoundCornerImageView(Context context) {
        super(context);
        initPaints(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    /**
     * Sets both radii to the given value, which is used as pixels with no density scaling. The new
     * value is read on the next draw.
     */
    public void setRound(int round) {
        this.cornerRadiusX = round;
        this.cornerRadiusY = round;
    }

    private void initPaints(Context context, AttributeSet attrs) {

        //将圆角从dp换算为像素
        float mDensity = context.getResources().getDisplayMetrics().density;
        // The compound assignment truncates to int, so density 2.0 gives 10 px, and density 1.5
        // gives 7.5, which truncates to 7 px.
        cornerRadiusX *= mDensity;
        cornerRadiusY *= mDensity;

        maskPaint = new Paint();
        maskPaint.setColor(Color.TRANSPARENT);
        maskPaint.setAntiAlias(true);
        // A transparent source under SRC_OUT gives src times one minus dst alpha, so every pixel
        // under a corner path becomes fully transparent instead of being painted over.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);

    }

    @Override
    public void draw(Canvas canvas) {

        // The bitmap is allocated fresh on each draw and recycled after the copy, so the corner
        // clearing only touches this view's pixels and not whatever is already on the real canvas.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        super.draw(bitmapCanvas);
        drawTopLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        bitmap.recycle();
    }

    /**
     * Builds the wedge between the corner and the arc: from (0, r) up to the corner, across to (r,
     * 0), then a 90-degree counterclockwise sweep of the 2r by 2r oval back toward (0, r), sealed
     * by close.
     */
    private void drawTopLeftCorner(Canvas canvas) {

        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2), -90, -90);
        path.close();
        canvas.drawPath(path, maskPaint);

    }

    private void drawBottomLeftCorner(Canvas canvas) {

        Path path = new Path();
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(0 + cornerRadiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, 0 + cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);

    }

    private void drawBottomRightCorner(Canvas canvas) {

        Path path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight() - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, maskPaint);

    }

    private void drawTopRightCorner(Canvas canvas) {

        Path path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), 0 + cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, maskPaint);

    }

}
