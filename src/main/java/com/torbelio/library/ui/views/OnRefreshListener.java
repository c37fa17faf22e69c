/*
 * Declares the single onRefresh callback, taking no arguments, returning nothing.
 */
package com.torbelio.library.ui.views;

/**
 * 下拉刷新的接口
 */
public interface OnRefreshListener {
    void onRefresh();
}
