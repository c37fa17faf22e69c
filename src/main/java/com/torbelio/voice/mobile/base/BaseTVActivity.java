/*
 * D-pad focus navigation base for TV screens. Each registered view gets a global position equal to
 * the number of views registered before it. Priority views form a vertical column, and other views
 * join a priority view's row by passing that view's position as their index. When a priority view
 * has focus (grid mode), UP and DOWN move between priority views and LEFT and RIGHT move along its
 * row. When a row member has focus, UP and DOWN move within the row and LEFT or RIGHT returns to
 * the row head. requestFocusTo is the one path that recomputes the mode and rebuilds the row lists
 * after each focus change.
 */
package com.torbelio.voice.mobile.base;

import android.view.KeyEvent;
import android.view.View;

import com.torbelio.voice.mobile.support.ViewAnimationUtil;
import com.solvifen.swiss.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTVActivity extends BaseRecordActivity implements View.OnFocusChangeListener {

    /**
     * Index value that makes a view a priority view, that is, a row head in the column walked in
     * grid mode.
     */
    public static final int TYPE_PRIORITY = -1;

    /**
     * Index value for a view in no row; any other negative index behaves the same.
     */
    public static final int TYPE_DEFAULT = -2;

    /**
     * the all focus view
     */
    private List<View> allFocusViews = new ArrayList<>();

    /**
     * the priority view
     */
    private List<View> priorityViews = new ArrayList<>();

    /**
     * the priority indexes
     */
    private List<Integer> priorityIndexes = new ArrayList<>();


    /**
     * the relative indexes with same type
     */
    private List<Integer> rowIndexes = new ArrayList<>();

    /**
     * the non priority indexes
     */
    private List<Integer> nonPriorityIndexes = new ArrayList<>();

    /**
     * the indexes with group
     */
    private Map<Integer, List<Integer>> groupedIndexes = new HashMap<>(8);

    /**
     * global index for focus view
     */
    private int currentIndex = 0;


    /**
     * flag for grid mode or single mode
     */
    private boolean isGridMode = false;

    /**
     * auto increment counter
     */
    private int viewCounter = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != allFocusViews) {
            allFocusViews.clear();
        }
        if (null != priorityViews) {
            priorityViews.clear();
        }
        if (null != rowIndexes) {
            rowIndexes.clear();
        }
        if (null != nonPriorityIndexes) {
            nonPriorityIndexes.clear();
        }
        if (null != priorityIndexes) {
            priorityIndexes.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != allFocusViews && !allFocusViews.isEmpty()) {
            rowIndexes.clear();
            nonPriorityIndexes.clear();

            currentIndex = ViewAnimationUtil.findNextVisible(allFocusViews, priorityIndexes, 0);
            // Both row lists are emptied and focus returns to the first candidate searched from
            // position 0 in priorityIndexes. requestFocusTo then rebuilds the lists for that view.
            requestFocusTo(allFocusViews.get(currentIndex));
        }
    }

    public void registForcusListener(View view) {
        addFocusView(view, TYPE_DEFAULT);
    }

    /**
     * regist and setup the view
     *
     * @param view
     */
    public void addFocusView(View view, int index) {
        // This activity is the focus listener for every registered view, and the view's position
        // in allFocusViews equals the current viewCounter, which is the number the index lists
        // store.
        view.setOnFocusChangeListener(this);
        allFocusViews.add(view);

        //add priorty view
        if (TYPE_PRIORITY == index) {
            // The view's global position goes into priorityIndexes, which UP and DOWN cycle
            // through in grid mode.
            priorityViews.add(view);
            //using auto increment counter
            priorityIndexes.add(viewCounter);
        } else if (index >= 0) {
            //inflate group map
            if (!groupedIndexes.containsKey(index)) {
                // The first member of a group seeds the row with the group key itself, so the row
                // starts at its head. The key must be a priority view's position for
                // updateRelatedIndexes to find it. Example: A priority (0), B with 0 (1), C with 0
                // (2) gives {0: [0, 1, 2]}.
                List<Integer> groupRowIndexes = new ArrayList<>();
                groupRowIndexes.add(index);
                groupedIndexes.put(index, groupRowIndexes);
            }
            //using auto increment counter
            groupedIndexes.get(index).add(viewCounter);
        }

        //auto increment index
        viewCounter++;
    }

    /**
     * modify the focus
     */
    public void setCurrentIndex(int index) {
        // Does nothing with no views. Out-of-range values are clamped: with 5 views, 9 becomes 4
        // and -3 becomes 0.
        if (null == allFocusViews || allFocusViews.isEmpty()) {
            return;
        }
        currentIndex = index;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        if (currentIndex > allFocusViews.size() - 1) {
            currentIndex = allFocusViews.size() - 1;
        }
        //request focus
        requestFocusTo(allFocusViews.get(currentIndex));
    }

    /**
     * get the focus
     *
     * @return
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * move the focus
     */
    public void moveFocusVertical(boolean next) {
        // Goes through the same dispatch as a real DOWN or UP key, so the grid and row rules
        // apply.
        dispatchKeyNav(next ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (dispatchKeyNav(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean dispatchKeyNav(int keyCode) {
        //find if any focus
        boolean isFocused = false;
        for (View view : allFocusViews) {
            if (view.isFocused()) {
                isFocused = true;
                break;
            }
        }
        //no focus find where we can go
        if (!isFocused) {
            if (null == allFocusViews || allFocusViews.isEmpty()) {
                return false;
            }
            // With nothing focused, the first priority candidate gets focus. False is still
            // returned so the key itself reaches super.onKeyDown.
            currentIndex = ViewAnimationUtil.findNextVisible(allFocusViews, priorityIndexes, 0);
            requestFocusTo(allFocusViews.get(currentIndex));
            return false;
        }

        // In grid mode, UP and DOWN step through priorityIndexes, and LEFT and RIGHT step through
        // the head's row, which begins with the head itself.
        if (isGridMode) {
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                moveFocusInGroup(allFocusViews, priorityIndexes, false);
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                moveFocusInGroup(allFocusViews, rowIndexes, false);
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                moveFocusInGroup(allFocusViews, priorityIndexes, true);
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                moveFocusInGroup(allFocusViews, rowIndexes, true);
                return true;
            }
        } else {
            // Inside a row, UP and DOWN step among the row's non-priority members, and LEFT or
            // RIGHT jumps back to the head at rowIndexes.get(0). If no row has been built, LEFT
            // and RIGHT return false.
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                moveFocusInGroup(allFocusViews, nonPriorityIndexes, false);
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && !rowIndexes.isEmpty()) {
                //current just move to first indexes
                setCurrentIndex(rowIndexes.get(0));
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                moveFocusInGroup(allFocusViews, nonPriorityIndexes, true);
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && !rowIndexes.isEmpty()) {
                setCurrentIndex(rowIndexes.get(0));
                return true;
            }
        }
        return false;
    }


    /**
     * reset focus index
     */
    private void moveFocusInGroup(List<View> views, List<Integer> indexes, boolean isForward) {
        //current max index
        int maxIndex = views.size() - 1;
        // The start is a position in views and wraps at the ends of the whole views list, not of
        // the group. Forward starts from currentIndex + 1, or from 0 on the last view; backward
        // starts from currentIndex - 1, or from the last view when at 0. The index list passed in
        // gives the candidates.
        if (isForward) {
            //forward move
            if (currentIndex < maxIndex) {
                currentIndex = ViewAnimationUtil.findNextVisible(views, indexes, (currentIndex + 1));
            } else if (currentIndex == maxIndex) {
                currentIndex = ViewAnimationUtil.findNextVisible(views, indexes, 0);
            }
        } else {
            //back move
            if (currentIndex > 0) {
                currentIndex = ViewAnimationUtil.findPreviousVisible(views, indexes, (currentIndex - 1));
            } else if (currentIndex == 0) {
                currentIndex = ViewAnimationUtil.findPreviousVisible(views, indexes, maxIndex);
            }
        }
        requestFocusTo(views.get(currentIndex));
    }

    /**
     * Grid mode is recomputed from currentIndex, not from view, so callers must set currentIndex
     * first. The row lists are rebuilt after focus moves so the next key press sees the new row.
     */
    private void requestFocusTo(View view) {
        //update grid mode
        isGridMode = isPriorityIndex(currentIndex);
        //request focus
        ViewAnimationUtil.requestFocusView(view);
        //update
        updateRelatedIndexes(currentIndex);
    }

    /**
     * find if the index is priority
     *
     * @param index
     * @return
     */
    public boolean isPriorityIndex(int index) {
        return !priorityIndexes.isEmpty() && priorityIndexes.contains(index);
    }

    /**
     * rebuild the row indexes when a priority view gets the focus
     */
    protected void updateRelatedIndexes(int index) {
        Logger.e("BaseTVActivity", "onAfterFocusModify:currentIndex = " + index);
        // Only focus on a priority view rebuilds the lists. Example: groups {0: [0, 2, 3], 1: [1,
        // 4]}; focusing 0 gives rowIndexes [0, 2, 3] and nonPriorityIndexes [2, 3].
        if (!priorityIndexes.isEmpty() && priorityIndexes.contains(index)) {
            if (!groupedIndexes.isEmpty() && groupedIndexes.containsKey(index)) {
                List<Integer> newRow = groupedIndexes.get(index);
                rowIndexes.clear();
                nonPriorityIndexes.clear();
                int size = newRow.size();
                for (int i = 0; i < size; i++) {
                    int element = newRow.get(i);
                    rowIndexes.add(element);
                    //build non priority indexes
                    if (!isPriorityIndex(element)) {
                        nonPriorityIndexes.add(element);
                    }
                }
            }
            // Fires even when the head has no group; in that case the previous row lists stay.
            onFocusIndexChanged(index);
        }
    }


    /**
     * update the focus state of the view
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        ViewAnimationUtil.updateFocusState(view, hasFocus);
    }

    /**
     * index change listener
     *
     * @param index
     */
    protected void onFocusIndexChanged(int index) {

    }

}
