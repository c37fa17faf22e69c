package com.solvifen.alaya.video.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Swipes on the filter overlay step through the filters and paint the coming filter's colour. */
@RunWith(RobolectricTestRunner.class)
public class FilterViewTest {
    private final List<Integer> changes = new ArrayList<>();
    private final List<Integer> colours = new ArrayList<>();
    private FilterView view;

    @Test
    public void swipesStepThroughTheFiltersAndPaintTheirColours() {
        Canvas canvas = new Canvas() {
            @Override public void drawRect(RectF rect, Paint paint) { if (rect.width() > 0) colours.add(paint.getColor()); }
        };
        view = new FilterView(RuntimeEnvironment.getApplication(), null) {
            @Override public void invalidate() { drawFilter(canvas); } // the system's redraw
        };
        view.setOnFilterChangeListener((index, direction) -> changes.add(index));

        swipe(0, 200);   // right, from no filter: the last one
        assertTrue("the first filter's green " + colours, colours.contains(0xFF43A047));
        swipe(200, 0);   // left, from the last: no filter
        swipe(200, 0);   // left: the first
        swipe(0, 30);    // a short swipe springs back
        swipe(0, 200);   // right, from the first: no filter
        swipe(200, 0);   // left: the first again
        assertEquals(Arrays.asList(5, -1, 0, -1, 0), changes);
    }

    private void swipe(int from, int to) {
        view.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.handleTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.handleTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
