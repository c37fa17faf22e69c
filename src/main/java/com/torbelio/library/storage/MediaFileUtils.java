package com.torbelio.library.storage;

import android.content.Context;

import com.solvifen.alaya.audio.playback.StoragePaths;

import java.io.File;

public class MediaFileUtils {

    /**
     * Deletes the cached head images left in HEAD_DIR. The folder itself stays.
     */
    public static void clearHeadImages(Context context) {
        File[] files = new File(StoragePaths.HEAD_DIR).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
