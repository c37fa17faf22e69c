/*
 * Wraps every row view of the caller's adapter in a MenuRow that holds the view and its menu side
 * by side, and slides that row with scrollTo as a horizontal drag moves. onInterceptTouchEvent
 * records the down point and closes any other open row; isSwipe then classifies the gesture once
 * per touch; onTouchEvent scrolls the row while swiping and snaps it open or shut on release.
 * openRow is the one row left open, and it is cleared when that row is reused by
 * MenuAdapter.getView or closed by a menu click. Each MenuRow builds its SwipeMenu from the
 * creator when it is constructed, so rows made before setMenuCreator keep an empty menu.
 */
package com.torbelio.library.ui.views.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows slide left on a horizontal swipe to show the menu the SwipeMenuCreator
 * makes. A row opens when it is let go past half its menu's width; a new touch elsewhere closes
 * it. A tap on a menu item reports the row's position in the adapter given to setAdapter, without
 * header rows, and the item's index in the menu.
 */
public class SwipeMenuListView extends ListView {

    /**
     * touchState stays TOUCH_NONE until the gesture is decided, then holds TOUCH_SWIPE or
     * TOUCH_SCROLL for the rest of the touch; every down resets it.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int touchSlop;
    private int touchState;
    private float downX;
    private float downY;
    /**
     * The touched row's scrollX at the down event, so dragging a row that is already open
     * continues from its open offset instead of jumping back.
     */
    private int downScroll;
    /**
     * The row under the down point, or null when the point hits no MenuRow, such as empty space
     * below the last row or a header view.
     */
    private MenuRow touchRow;
    /**
     * The row left open after the last release; the next down on any other row closes it.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The platform's minimum distance in pixels a finger must move before it counts as a drag
        // rather than a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null is passed on as is so the list can be cleared; any other adapter is wrapped so that
        // every row view the list shows is a MenuRow.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchState = TOUCH_NONE;
                // pointToPosition gives INVALID_POSITION (-1) when the point hits no row, and
                // getChildAt returns null for an index outside the children, so touchRow ends up
                // null in that case.
                View view = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touchRow = view instanceof MenuRow ? (MenuRow) view : null;
                // A down on a different row, or outside any row, snaps the open row shut at once,
                // without animation.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                // For example, touching a row that is open with a 200 px menu gives downScroll
                // 200, so a drag starts from the open position.
                downScroll = touchRow == null ? 0 : touchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal move takes the gesture from the row's content, so it is not clicked.
                if (isSwipe(ev)) {
                    // Returning true hands the rest of the gesture to this list's onTouchEvent and
                    // sends the child a cancel.
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Moves can reach this method without passing onInterceptTouchEvent, for instance when no
        // child took the down, so the gesture is classified here as well.
        if (action == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            // Worked example: downScroll 0 and downX 500 with the finger now at 380 gives 120;
            // with a 200 px menu that stays 120, while a finger at 250 gives 250, clamped to 200,
            // and a rightward drag below zero is clamped to 0.
            int scroll = (int) (downScroll + downX - ev.getX());
            touchRow.scrollTo(Math.max(0, Math.min(scroll, touchRow.getMenuWidth())), 0);
            return true;
        }
        if (touchState == TOUCH_SWIPE && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // The row opens only past half the menu width: with a 200 px menu, a scrollX of 101
            // opens it fully and 100 closes it.
            boolean open = touchRow.getScrollX() > touchRow.getMenuWidth() / 2;
            touchRow.scrollTo(open ? touchRow.getMenuWidth() : 0, 0);
            openRow = open ? touchRow : null;
            touchState = TOUCH_NONE;
            // The list only learns that the gesture ended, so it neither clicks nor flings.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The first move past the touch slop decides the gesture: mostly sideways on a row swipes it,
     * otherwise the list scrolls.
     */
    private boolean isSwipe(MotionEvent ev) {
        // Only moves before the decision are measured; once the state is set it holds until the
        // next down, and a null touchRow can never become a swipe.
        if (touchState == TOUCH_NONE && touchRow != null) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // dx must beat both the slop and dy: with slop 16, dx 20 and dy 20 is no swipe, and
            // since dy passes the slop it becomes a scroll.
            if (dx > touchSlop && dx > dy) {
                touchState = TOUCH_SWIPE;
            } else if (dy > touchSlop) {
                touchState = TOUCH_SCROLL;
            }
        }
        return touchState == TOUCH_SWIPE;
    }

    private void onMenuItemClick(MenuRow row, int index) {
        // row.position is the adapter position set by the latest getView for this row, so the
        // report follows the row's current data.
        if (onMenuItemClickListener == null
                || !onMenuItemClickListener.onMenuItemClick(row.position, row.menu, index)) {
            // With no listener, or a listener returning false, the row closes; only a true answer
            // leaves it open.
            row.scrollTo(0, 0);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * Returns true to keep the menu open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A row: the adapter's view across the list's width, and the menu laid out to its right.
     */
    private class MenuRow extends ViewGroup {
        private View content;
        private LinearLayout menuView;
        private SwipeMenu menu;
        private int position;

        /**
         * The menu is made once per MenuRow and kept when the row is reused; the creator receives
         * no position, so the rows cannot differ by position through it.
         */
        MenuRow(Context context, View content) {
            super(context);
            this.content = content;
            menu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            menuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                // Each item is as wide as its own getWidth and as tall as the row; the index it
                // reports is its order in the menu.
                menuView.addView(createItemView(context, items.get(i), i),
                        new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(content);
            addView(menuView);
        }

        private View createItemView(Context context, SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(context);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setPadding(0, item.getPaddingTop(), 0, 0);
            if (item.getIcon() != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageDrawable(item.getIcon());
                itemView.addView(iconView);
            }
            if (item.getTitle() != null) {
                TextView titleView = new TextView(context);
                titleView.setText(item.getTitle());
                titleView.setTextColor(item.getTitleColor());
                // A title size of zero or less leaves the TextView's default size in place.
                if (item.getTitleSize() > 0) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                itemView.addView(titleView);
            }
            // The click goes back through the list, so the listener and openRow are handled in one
            // place for every row.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(MenuRow.this, index);
                }
            });
            return itemView;
        }

        /**
         * The measured menu is the sum of its item widths; it reads zero before layout and with no
         * items, in which case the clamp keeps the row at 0 and it never opens.
         */
        int getMenuWidth() {
            return menuView.getWidth();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content is measured exactly at the list's width, with the height its layout
            // params ask for, or WRAP_CONTENT when it has none.
            LayoutParams lp = content.getLayoutParams();
            int height = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, height));
            // The menu's width is left unconstrained so it takes the sum of its item widths, and
            // its height is forced to the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            // The row is only as wide as its content, so the menu lies outside the row's bounds
            // until the row is scrolled.
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            content.layout(0, 0, width, content.getMeasuredHeight());
            // The menu sits just past the right edge; a scrollX equal to its width brings it fully
            // into view.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), content.getMeasuredHeight());
        }
    }

    /**
     * Hands each view of the given adapter to a MenuRow; everything else is the given adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast relies on convertView being a view this adapter returned earlier, which the
            // list only ever recycles.
            MenuRow row = (MenuRow) convertView;
            // The caller's adapter is given the inner content view to recycle, never the MenuRow
            // around it.
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            // If the caller's adapter returns a different view than the one offered, a new row is
            // built around it, because the old row still holds its previous content.
            if (row == null || row.content != content) {
                row = new MenuRow(getContext(), content);
            }
            row.position = position;
            // A row shown for other data starts closed.
            row.scrollTo(0, 0);
            // The reused row was just closed, so an openRow pointing at it would no longer match
            // what is on screen.
            if (openRow == row) {
                openRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers register on the caller's adapter, so its data-change notices reach the
            // list directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
