/*
 * Looks up a video's metadata in the media store by exact file path when constructed, and exposes
 * it through public fields. The constructor runs the query once and swallows any exception, so a
 * failed lookup leaves the field defaults in place. The title may already be filled from the path
 * by then. When no row matches, only title is set, taken from the file name in the path.
 */
package com.solvifen.alaya.video.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 视频媒体信息类
 */
public class VideoMediaInfo {

    /**
     * Kept only so loadMetadata can reach the content resolver during construction.
     */
    private Context context;
    public Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public String filePath = "";
    public String displayName = "";
    public String url = "";
    public String title = "";
    public int size = 0;
    /**
     * When a row is found, a stored zero here or in duration is reported as -1 by getLongColumn;
     * size keeps whatever the cursor returns.
     */
    public long dateTaken = 0;
    public long duration = 0;

    public VideoMediaInfo(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        try {
            loadMetadata();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从媒体库拿取视频文件信息
     */
    private void loadMetadata() {
        String[] columns = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_TAKEN};
        Uri video_media_uri = Uri.parse(VideoSettings.VIDEO_MEDIA_URI);
        // Matches the DATA column exactly against filePath, so the path must be spelled as the
        // media store recorded it.
        String selection = MediaStore.Video.Media.DATA + "=?";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(video_media_uri, columns, selection, new String[]{this.filePath}, null);
        // No match: title falls back to the name from the path and every other field keeps its
        // default.
        if (cursor.getCount() == 0) {
            cursor.close();
            this.title = getFileNameWithoutExtension(this.filePath);
            return;
        }
        cursor.moveToFirst();
        this.title = getStringColumn(cursor, MediaStore.Video.Media.TITLE);
        // getStringColumn turns an empty title into null, so both cases fall back to the name from
        // the path.
        if (this.title == null || this.title.length() == 0) {
            this.title = getFileNameWithoutExtension(this.filePath);
        }

        this.displayName = getStringColumn(cursor, MediaStore.Video.Media.DISPLAY_NAME);
        this.dateTaken = getLongColumn(cursor, MediaStore.Video.Media.DATE_TAKEN);
        this.size = getIntColumn(cursor, MediaStore.Video.Media.SIZE);
        this.duration = getLongColumn(cursor, MediaStore.Video.Media.DURATION);
        cursor.close();
    }

    private int getIntColumn(Cursor cursor, String columnName) {
        Integer value = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        if (value != null) {
            return value.intValue();
        }
        return -1;
    }

    /**
     * A stored value of zero, which Cursor.getLong also yields for a null column, is returned as
     * -1.
     */
    private long getLongColumn(Cursor cursor, String columnName) {
        long value = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
        if (value != 0) {
            return value;
        }
        return -1;
    }

    private String getStringColumn(Cursor cursor, String columnName) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        if (value == null || value.length() <= 0) {
            return null;
        }
        return value;
    }

    /**
     * Takes the text between the last slash and the last dot, e.g. /sdcard/Movies/clip.mp4 gives
     * clip; a path with no dot makes substring throw, which the constructor's catch absorbs.
     */
    private String getFileNameWithoutExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
    }

}
