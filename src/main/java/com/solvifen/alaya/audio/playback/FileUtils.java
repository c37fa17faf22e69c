package com.solvifen.alaya.audio.playback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Names, folders and lists of the recorded works under StoragePaths.
 */
public class FileUtils {
    private static long lastNameTime;

    /**
     * A new base name without extension, from the current time, e.g. "20240131_235959_123". Two
     * calls in the same millisecond still get different names.
     */
    public static synchronized String createFileName() {
        long now = Math.max(System.currentTimeMillis(), lastNameTime + 1);
        lastNameTime = now;
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date(now));
    }

    /**
     * Makes the parent folders and the file. True when the file was created by this call.
     */
    public static boolean createFile(File file) throws IOException {
        ensureDirectory(file.getParentFile());
        return file.createNewFile();
    }

    public static void ensureDirectory(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Creates the audio and video folders the work lists read.
     */
    public static void init(Context context) {
        ensureDirectory(new File(StoragePaths.AUDIO_DIR));
        ensureDirectory(new File(StoragePaths.VIDEO_DIR));
    }

    public static void prepareStorage(Activity activity) {
        init(activity);
    }

    public static void createAccomDir(Context context) {
        ensureDirectory(new File(StoragePaths.ACCOM_DIR));
    }

    /**
     * Works are AAC or WAV audio and MP4 video.
     */
    public static boolean isSupportedFile(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(StoragePaths.AAC_EXT) || lower.endsWith(StoragePaths.WAV_EXT)
                || lower.endsWith(StoragePaths.MP4_EXT);
    }

    /**
     * An ArrayList of the files; empty for null (a folder that does not exist).
     */
    public static List<File> toList(File[] files) {
        return files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
    }

    /**
     * sortType 2 sorts by last modified time, oldest first. The list is sorted in place and
     * returned.
     */
    public static List<File> sortFiles(ArrayList<File> files, int sortType) {
        if (sortType == 2) {
            Collections.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        }
        return files;
    }

    /**
     * Offers the file to other apps (share sheet).
     */
    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(file.getName().endsWith(StoragePaths.MP4_EXT) ? "video/*" : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }
}
