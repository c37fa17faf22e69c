/*
 * Exercises SwipePullToRefreshListView with a real layout in an activity. The first test drags a
 * row sideways to open its swipe menu, then taps the menu item. It checks that the row's own click
 * listener never fires and that the item is reported with the row's adapter position. The second
 * test fills 40 rows, enables loading, selects the last row and reports an idle scroll state,
 * expecting exactly one load. Touches are dispatched to the list as whole down, move and up events
 * built by touch.
 */
package com.torbelio.library.ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.torbelio.library.ui.views.swipemenulistview.SwipeMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipePullToRefreshListViewTest {

    @Test
    public void aSidewaysSwipeOpensTheRowMenuWithoutOpeningTheRowAndTheItemReportsTheRow() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Integer> rowClicks = new ArrayList<>();
        final List<String> menuClicks = new ArrayList<>();
        SwipePullToRefreshListView list = new SwipePullToRefreshListView(activity, null);
        // Like the works list: each row opens its work on a click.
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Each row view records its position on a click, so any click that reached a row
                // would show up in rowClicks.
                view.setOnClickListener(v -> rowClicks.add(position));
                return view;
            }
        });
        list.setMenuCreator(menu -> {
            SwipeMenuItem delete = new SwipeMenuItem(activity);
            // The single menu item is 150 px wide, which is the scroll offset a fully open menu
            // gives its row.
            delete.setWidth(150);
            menu.addMenuItem(delete);
        });
        list.setOnMenuItemClickListener((position, menu, index) -> {
            menuClicks.add(position + ":" + index);
            return false;
        });
        activity.setContentView(list);
        // Running the main looper lets the list lay out, so its children and sizes exist below.
        shadowOf(Looper.getMainLooper()).idle();

        // Child 0 is the pull-to-refresh header, so child 2 is the row at adapter position 1.
        View row = list.getChildAt(2);
        // The vertical middle of the row, so every touch lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 20;
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        // Moves at right-40, -80, -120, -160 and -200: five steps, 200 px to the left in all,
        // farther than the 150 px menu.
        for (float x = right - 40; x >= right - 200; x -= 40) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, right - 200, y);
        shadowOf(Looper.getMainLooper()).idle();

        // A scroll of exactly 150 means the menu is open all the way and goes no further.
        assertEquals(150, row.getScrollX());
        assertTrue(rowClicks.isEmpty());

        // 75 px in from the right edge is the middle of the 150 px menu, so the tap hits item 0.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 75, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 75, y);
        shadowOf(Looper.getMainLooper()).idle();

        // "1:0" is adapter position 1, which the third child shows, and menu item 0.
        assertEquals(Arrays.asList("1:0"), menuClicks);
        // The menu closes once its item is clicked.
        assertEquals(0, row.getScrollX());
        assertTrue(rowClicks.isEmpty());
    }

    /** With loading enabled by setLoadEnable, an idle scroll at the end of the list loads more. */
    @Test
    public void withLoadingEnabledAScrollToTheEndLoadsMore() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SwipePullToRefreshListView list = new SwipePullToRefreshListView(activity, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        int[] loads = {0};
        list.setOnLoadListener(() -> loads[0]++);
        list.setLoadEnable(true);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // Jumping to the last row puts the end of the list in view; the scroll-state callback is
        // then called directly with IDLE, since no real fling happens.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        assertEquals(1, loads[0]);
    }

    /**
     * Builds an event whose down time and event time are both now and whose meta state is 0. The
     * event is recycled once dispatched, since nothing keeps it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
