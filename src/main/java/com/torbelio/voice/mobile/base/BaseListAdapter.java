/*
 * Abstract list adapter that holds a Context and a replaceable list; subclasses supply getView.
 * The count follows the list size and ids are positions.
 */
package com.torbelio.voice.mobile.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> dataList;

    protected Context mContext;

    public BaseListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
        // The list reference is stored as given, then attached views are told the old data is
        // invalid.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return null == dataList ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, so items are read through getDataList.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindData(List<T> dataList, String filePath) {

    }

}
