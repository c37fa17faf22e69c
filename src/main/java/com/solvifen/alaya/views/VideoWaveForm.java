package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Waveform over the video preview: the left channel in the upper half, the right one in the lower
 * half, newest on the right, each half with its mic label.
 */
public class VideoWaveForm extends WaveFormData {
    private final ArrayList<Float> upperValues = new ArrayList<>();
    private final ArrayList<Float> lowerValues = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String leftText = "";
    private String rightText = "";

    public VideoWaveForm(Context context) {
        super(context);
        init();
    }

    public VideoWaveForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWaveForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    /**
     * Labels of the upper (left) and lower (right) channel.
     */
    public void setText(String left, String right) {
        leftText = left;
        rightText = right;
        postInvalidate();
    }

    @Override
    public synchronized void addUpperPoint(float start, float end) {
        add(upperValues, end - start);
    }

    @Override
    public synchronized void addLowerPoint(float start, float end) {
        add(lowerValues, end - start);
        postInvalidate();
    }

    private void add(ArrayList<Float> values, float value) {
        values.add(value);
        while (values.size() > Math.max(1, getWidth() / 2)) {
            values.remove(0);
        }
    }

    @Override
    public synchronized void reset() {
        super.reset();
        upperValues.clear();
        lowerValues.clear();
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = getHeight() / 2f;
        drawHalf(canvas, upperValues, half / 2, half);
        drawHalf(canvas, lowerValues, half * 3 / 2, half);
        canvas.drawText(leftText, 0, paint.getTextSize(), paint);
        canvas.drawText(rightText, 0, half + paint.getTextSize(), paint);
    }

    private void drawHalf(Canvas canvas, ArrayList<Float> values, float center, float height) {
        float x = getWidth() - 2 * values.size();
        for (float value : values) {
            float h = Math.max(1, value * height / 4);
            canvas.drawRect(x, center - h, x + 1, center + h, paint);
            x += 2;
        }
    }
}
