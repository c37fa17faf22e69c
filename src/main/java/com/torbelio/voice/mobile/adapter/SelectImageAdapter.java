/*
 * Grid adapter for choosing up to nine images to upload. getCount appends an extra add cell while
 * fewer than nine paths are held, and getItemViewType uses the flag that getCount sets to
 * recognise that cell. The add cell opens a multi-image selector preselected with the current
 * paths, and the result goes to the hosting Activity under its request code. Tapping an image
 * opens a two-option dialog that removes that path or clears the list, then refreshes the grid.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.ui.ActFeedBack;
import com.torbelio.voice.mobile.widget.voicemodify.SelectDialog;
import com.solvifen.alaya.util.ToastUtils;
import com.xiaomi.maiba.R;

import java.util.ArrayList;
import java.util.List;

import me.nereo.selector.MultiImageSelector;

/**
 * Package: com.torbelio.voice.mobile.adapter
 * Description：选择上传图片
 */
public class SelectImageAdapter extends BaseListAdapter<String> {

    private static final int TYPE_IMAGE = 0;//显示图片
    private static final int TYPE_ADD = 1;
    boolean hasAddButton = false;

    public SelectImageAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public void setDataList(List<String> lst) {
        // Null becomes an empty ArrayList, so dataList is never null and the ArrayList cast in the
        // add cell's handler holds in that case.
        super.setDataList(lst == null ? new ArrayList<String>() : lst);
    }

    @Override
    public int getCount() {
        int size = (dataList == null) ? 0 : dataList.size();
        // hasAddButton is recomputed on every count. For example, 3 paths give 4 cells with the
        // add cell at position 3, while 9 paths give exactly 9 cells and no add cell.
        hasAddButton = (size < 9);
        return hasAddButton ? size + 1 : size;
    }

    /**
     * 显示的item类型
     */
    @Override
    public int getItemViewType(int position) {
        if (hasAddButton && position == (getCount() - 1)) {
            return TYPE_ADD;
        }
        return TYPE_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (TYPE_ADD == getItemViewType(position)) {
            // The add cell is always inflated anew and never given a ViewHolder tag, so
            // convertView is ignored for this view type.
            convertView = ApiUtil.inflateView(R.layout.item_gridview_add_view);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultiImageSelector.create()
                            .showCamera(false) // 是否显示拍摄图片
                            .callback(new MultiImageSelector.Callback() {
                                @Override
                                public void onMessage(int resId) {
                                    ToastUtils.show(resId);
                                }
                            })
                            .count(9)  // 最大图片选择数量
                            .multi() // 选择模式
                            .origin((ArrayList<String>)dataList) // 默认选择
                            .start((Activity)mContext, ActFeedBack.REQUEST_SELECT_IMAGE); // 请求码
                }
            });
            return convertView;
        }

        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = ApiUtil.inflateView(R.layout.item_gridview_select_image);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        // The add cell, when present, is the last position, so every image position is below the
        // data size and get(position) stays in range.
        final String path = dataList.get(position);
        holder.deleteView.setVisibility(View.VISIBLE);
        ApiUtil.loadImageFromPath(holder.imageView, path, 150, 150);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog choice 0 removes only this cell's path, and any other choice clears every
                // path. Either way, notifyDataSetChanged recounts, which may bring the add cell
                // back.
                SelectDialog.showSelect((Activity) mContext, 2, 0, new SelectDialog.OnSelectListener() {
                    @Override
                    public void onItemSelected(int position, String name) {
                        if (position == 0) {
                            dataList.remove(path);
                        } else {
                            dataList.clear();
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
        return convertView;
    }

    class ImageViewHolder {
        ImageView imageView;
        ImageView deleteView;
    }
}
