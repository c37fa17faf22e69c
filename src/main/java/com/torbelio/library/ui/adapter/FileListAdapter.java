/*
 * Binds each LocalAudioBean to a recycled works row, showing base name, date text and duration,
 * plus a video frame for .mp4 paths. The constructor hands the same list to the adapter and to
 * VideoThumbnailLoader, so both index the same data. getView tags the duration and image views
 * with the row's path before asking the loader, so a late result lands only on a view still
 * showing that path. cancelLoadTask passes straight through to the loader's cancelLoadTask.
 */
package com.torbelio.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.util.VideoThumbnailLoader;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.xiaomi.maiba.R;

import java.util.List;

/**
 * Lists the files shared over Wi-Fi: name, date and duration, and a frame for videos. Durations
 * and frames load through VideoThumbnailLoader, keyed by path.
 */
public class FileListAdapter extends BaseListAdapter<LocalAudioBean> {

    private VideoThumbnailLoader loader;

    public FileListAdapter(Context context, List<LocalAudioBean> fileList) {
        super(context);
        // dataList is the caller's list object itself, and the loader receives the same reference,
        // so changes the caller makes to it are seen by both.
        this.dataList = fileList;
        this.loader = new VideoThumbnailLoader(context, fileList);
    }

    public void cancelLoadTask() {
        loader.cancelLoadTask();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is made once per inflated row and is found again through the view's tag when
        // the row is recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_works, parent, false);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.iv_icon);
            holder.defaultIcon = convertView.findViewById(R.id.iv_default);
            holder.fileName = convertView.findViewById(R.id.tv_file_name);
            holder.createTime = convertView.findViewById(R.id.tv_create_time);
            holder.duration = convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocalAudioBean bean = dataList.get(position);
        String path = bean.getFilePath();
        holder.fileName.setText(RecordFiles.getFileBaseName(path));
        holder.createTime.setText(bean.getDisplayName());
        // The loader's callbacks compare these tags with the path, so a recycled row keeps its own
        // file's result.
        holder.duration.setTag(path);
        holder.imageView.setTag(path);
        // Cleared before loading, so a recycled row does not show the previous file's duration
        // while the new one is pending.
        holder.duration.setText("");
        loader.loadDuration(path, holder.duration, position);
        // The old frame is dropped too, so it cannot linger on a row that now shows another file.
        holder.imageView.setImageBitmap(null);
        // The test is case-sensitive: "a.mp4" gets a frame, while "a.MP4" or an audio file shows
        // the default icon instead.
        if (path.endsWith(".mp4")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.defaultIcon.setVisibility(View.GONE);
            loader.loadThumbnail(path, holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.defaultIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView fileName;
        TextView duration;
        TextView createTime;
        ImageView imageView;
        ImageView defaultIcon;
    }
}
