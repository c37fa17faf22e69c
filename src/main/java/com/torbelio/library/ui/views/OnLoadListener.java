/*
 * Declares the single loadMore callback, with no arguments or result.
 */
package com.torbelio.library.ui.views;

/**
 * 上滑加载更多的接口
 */
public interface OnLoadListener {
    void loadMore();
}
