/*
 * Base fragment that keeps its host activity and inflates the layout each subclass names, then
 * hands the root view to initViews before returning it.
 */
package com.torbelio.voice.mobile.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:创建一个基类Fragment
 */
public abstract class BaseFragment extends Fragment {

    private static final String tag = "BaseFragment";

    public BaseActivity mActivity;
    private View rootView;
    public Map<String, String> extras = new HashMap<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.mActivity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params from XML are not resolved against
        // the container.
        rootView = inflater.inflate(getLayoutId(), null);
        this.initViews(rootView);
        return rootView;
    }

    public abstract void initViews(View rootView);

    /**
     * 获取当前布局id
     *
     * @return int 布局id
     */
    public abstract int getLayoutId();


    public void onRefresh(Object msg) {
        Log.e(tag, "onRefresh");
    }
}
