/*
 * List adapter showing recorded works, each a LocalAudioBean with a file path and a thumbnail
 * path. getView binds the name and display name, then fills the duration and thumbnail
 * asynchronously on a pool of three threads. Each view is tagged with its file path, so a result
 * posted back to the UI thread is applied only if the recycled view still shows that file.
 * Durations are cached in LruStringCache keyed by path. A file with no positive duration gets the
 * no-file tip text, which the click handler checks before opening the video player for checked
 * beans or the audio player otherwise.
 */
package com.torbelio.voice.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseListAdapter;
import com.torbelio.voice.mobile.base.LruStringCache;
import com.torbelio.voice.mobile.support.BitmapUtils;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.torbelio.voice.mobile.ui.ActAudioPlayer;
import com.torbelio.voice.mobile.ui.ActVideoPlayer;
import com.torbelio.voice.mobile.ui.ActWorks;
import com.solvifen.alaya.util.ToastUtils;
import com.xiaomi.maiba.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorksAdapter extends BaseListAdapter<LocalAudioBean> {

    class ViewHolder {
        TextView fileName;
        TextView duration;
        TextView createTime;
        ImageView imageView;
        ImageView defaultIcon;
    }

    /**
     * Read once when the class loads; it also serves as the marker duration text for files that
     * could not be read.
     */
    private static final String noFileTip = ResourceUtil.getString(R.string.str_file_falute_tip);

    /**
     * Reassigned on every getView call. The async callbacks receive the views as parameters
     * instead of reading this field, so later binds do not redirect them.
     */
    private ViewHolder holder = null;
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Entries map a file path to its formatted duration text or to the no-file tip.
     */
    private LruStringCache durationCache = LruStringCache.getInstance();

    public WorksAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ApiUtil.inflateView(R.layout.item_lv_works);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.defaultIcon = (ImageView) convertView.findViewById(R.id.iv_default);
            holder.defaultIcon.setAlpha(0.5f);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_create_time);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LocalAudioBean bean = dataList.get(position);
        String filePath = bean.getFilePath();
        holder.fileName.setText(RecordFiles.getFileBaseName(filePath));
        holder.createTime.setText(bean.getDisplayName());
        // The async callbacks compare these path tags before writing, so the tags must be set
        // before loadDuration and loadThumbnail run.
        holder.duration.setTag(bean.getFilePath());
        holder.imageView.setVisibility(View.VISIBLE);
        holder.defaultIcon.setVisibility(View.GONE);
        holder.imageView.setTag(bean.getFilePath());
        loadDuration(bean, holder.duration);
        // Clears any bitmap left over from a recycled row before the thumbnail load starts.
        holder.imageView.setImageBitmap(null);
        loadThumbnail(bean, holder.imageView, holder.defaultIcon);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String path = bean.getFilePath();
                // The duration text equals the tip only after loadDuration found no positive
                // duration, so unreadable files stop here with a toast instead of starting an
                // Activity.
                if (noFileTip.equals(bean.getDurationText())) {
                    ToastUtils.show(R.string.str_file_falute_tip);
                    return;
                }
                if (path != null) {
                    Intent intent = new Intent();
                    if (bean.isChecked()) {
                        intent.setClass(mContext, ActVideoPlayer.class);
                    } else {
                        intent.setClass(mContext, ActAudioPlayer.class);
                    }
                    intent.putExtra("key_obj", bean);
                    ((Activity) mContext).startActivityForResult(intent, ActWorks.REQUEST_FILE_CHANGE);
                }

            }
        });

        return convertView;
    }

    /**
     * A cache hit sets the text synchronously. On a miss, MediaPlayer prepares the file on a
     * worker thread, and an IOException leaves the duration at -1.
     */
    private void loadDuration(final LocalAudioBean bean, final TextView durationView) {
        String duration = durationCache.get(bean.getFilePath());
        if (!TextUtils.isEmpty(duration)) {
            durationView.setText(duration);
            bean.setDurationText(duration);
        } else {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    long durationLong = -1L;
                    try {
                        mediaPlayer.setDataSource(bean.getFilePath());
                        mediaPlayer.prepare();
                        durationLong = (long) mediaPlayer.getDuration();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        mediaPlayer.release();
                    }
                    // Only a positive duration is formatted with TimeUtils; -1 or 0 gives the
                    // no-file tip. The tip is cached as well, so a bad file is not probed again
                    // while its entry stays in the cache.
                    String durationStr = durationLong > 0 ? TimeUtils.formatHoursMinutesSeconds(durationLong) : noFileTip;
                    durationCache.put(bean.getFilePath(), durationStr);
                    // The bean stores 0 rather than -1 for files that failed.
                    final long durationLongFinal = durationLong <= 0 ? 0L : durationLong;
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 防止 列表重用导致的 显示错位
                            if (durationView.getTag().equals(bean.getFilePath())) {
                                durationView.setText(durationStr);
                                bean.setDuration(durationLongFinal);
                                bean.setDurationText(durationStr);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * An existing thumbnail file is loaded by Picasso, resized to 180x320 for checked beans and
     * 360x200 otherwise. Without a file, unchecked beans show the default icon instead. For
     * checked beans, a video frame is extracted in the background and saved to the thumbnail path.
     */
    private void loadThumbnail(final LocalAudioBean bean, final ImageView imageView, ImageView defaultIcon) {
        File file = new File(bean.getThumbPath());
        if (file != null && file.exists()) {
            if (bean.isChecked()) {
                Picasso.with(mContext).load(file).resize(180, 320).tag(bean.getFilePath()).into(imageView);
            } else {
                Picasso.with(mContext).load(file).resize(360, 200).tag(bean.getFilePath()).into(imageView);
            }
        } else {
            if (!bean.isChecked()) {
                imageView.setVisibility(View.GONE);
                defaultIcon.setVisibility(View.VISIBLE);
                return;
            }
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    final Bitmap bitmap = BitmapUtils.createVideoThumbnail(bean.getFilePath(), 270, 480);
                    if (bitmap == null) {
                        return;
                    }
                    BitmapUtils.saveBitmap(bean.getThumbPath(), bitmap);
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tag check skips the bitmap when the recycled row now shows
                            // another file. Saving the frame means later binds take the Picasso
                            // branch.
                            if (bean.isChecked() && bitmap != null) {
                                // 防止 列表重用导致的 图片显示错位
                                if (imageView.getTag().equals(bean.getFilePath())) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Formats as hours'minutes'seconds with two digits each; for example, 3725000 ms is 3725 s,
     * which gives 01'02'05.
     */
    public static String formatDuration(long milliseconds) {
        long seconds = milliseconds / 1000L;
        return String.format("%1$02d'%2$02d'%3$02d", seconds / 3600L, seconds % 3600L / 60L, seconds % 60L);
    }

}
