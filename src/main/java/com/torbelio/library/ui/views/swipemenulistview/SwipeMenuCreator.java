package com.torbelio.library.ui.views.swipemenulistview;

/**
 * Fills the menu of each row when the row's view is made.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
