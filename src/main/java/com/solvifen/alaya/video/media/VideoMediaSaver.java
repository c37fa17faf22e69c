/*
 * Prepares a default output path for a new MP4 recording and, once the file is written, registers
 * it with the media store; a static helper removes entries by display name. The constructor
 * derives title, file name and full path from one generated base name, and the setters let callers
 * replace them before insertion. insertToMediaStore reads the file's current length and the
 * caller-set timestamp, so it belongs after recording ends and after setTimeStamp. Its
 * ContentValues buffer is set to null on every path, so only the first insert per instance reaches
 * the resolver.
 */
package com.solvifen.alaya.video.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.StoragePaths;

import java.io.File;
import java.util.Date;

/**
 * 视频媒体保存
 */
public class VideoMediaSaver {

    private Context appContext;
    private ContentValues values = null;
    private String filePath = null;
    private String fileName = null;
    private String title = null;
    /**
     * Written into the DURATION column; stays 0 unless setTimeStamp is called.
     */
    private long timeStamp;

    public VideoMediaSaver(Context context) {
        this.appContext = context;
        values = new ContentValues();
        initPaths(context);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * 初始化默认录制路径
     *
     * @param context
     */
    private void initPaths(Context context) {
        // One generated base name feeds all three fields: base X yields title X, file name X.mp4
        // and a path ending in X.mp4.
        String fileName = FileUtils.createFileName();
        String name = fileName + VideoSettings.MP4_EXTENSION;
        String path = buildFilePath(fileName, true, null);
        setTitle(fileName);
        setFileName(name);
        setFilePath(path);
    }

    /**
     * 构建视频文件路径
     *
     * @param fileName  文件名称
     * @param isVideo   是否使用默认视频目录
     * @param directory 不使用默认目录时的存放目录
     * @return 视频文件路径
     */
    private static String buildFilePath(String fileName, boolean isVideo, File directory) {
        // fileName must come without an extension, since .mp4 is appended here.
        String full_path_name = fileName + VideoSettings.MP4_EXTENSION;
        String filePath;
        if (isVideo) {
            filePath = StoragePaths.VIDEO_DIR;
            // Only the default video directory goes through ensureDirectory; a caller-given
            // directory is used as it stands.
            FileUtils.ensureDirectory(new File(filePath));
        } else {
            filePath = directory.getAbsolutePath();
        }
        // The name is appended straight to the directory string with no separator added.
        return filePath + full_path_name;
    }


    /**
     * 添加视频文件到媒体库
     */
    public void insertToMediaStore() {

        try {
            values.put(MediaStore.Video.Media.TITLE, getTitle());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, getFileName());
            values.put(MediaStore.Video.Media.DATE_TAKEN, new Date().getTime());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, getFilePath());
            // File.length() is read at insert time, giving 0 if the file does not exist yet.
            values.put(MediaStore.Video.Media.SIZE, new File(getFilePath()).length());
            values.put(MediaStore.Video.Media.DURATION, getTimeStamp());

            ContentResolver contentResolver = appContext.getContentResolver();
            // Inserts into the external video table named by VideoSettings.VIDEO_MEDIA_URI, the
            // same table VideoMediaInfo queries.
            contentResolver.insert(Uri.parse(VideoSettings.VIDEO_MEDIA_URI), values);

            values.clear();
            values = null;
        } catch (Exception e) {
            values = null;
            e.printStackTrace();
        } finally {
            values = null;
        }

    }

    /**
     * 根据显示名称从媒体库删除视频记录
     *
     * @param context
     * @param displayName
     */
    public static void deleteFromMediaStore(Context context, String displayName) {
        ContentResolver resolver = context.getContentResolver();
        // Every row whose display name equals the argument is deleted, so same-named files in
        // other folders are removed too.
        String condition = MediaStore.Video.Media.DISPLAY_NAME + "=?";
        resolver.delete(Uri.parse(VideoSettings.VIDEO_MEDIA_URI), condition, new String[]{displayName});
    }

}
