/*
 * Constants shared by the app: media category codes, preference keys, image and media file
 * extensions, audio mode labels and storage directory paths.
 */
package com.solvifen.alaya.audio.playback;

import com.torbelio.record.RecordManager;

import java.io.File;

public class StoragePaths {
    public static final int CATEGORY_VIDEO = 1;
    public static final int CATEGORY_AUDIO = 2;
    public static final String TAB_LIST_KEY = "com.solvifen.alaya.file.tab_list";
    public static final String FILE_FORMAT_KEY = "file_format";

    // Image format
    public static final String PNG_EXT = ".png";
    public static final String JPEG_EXT = ".jpeg";
    public static final String JPG_EXT = ".jpg";

    // File format
    public static final String WAV_EXT = ".wav";
    public static final String AAC_EXT = ".aac";
    public static final String MP4_EXT = ".mp4";

    // Audio mode
    public static final String MODE_3D = "3D";
    public static final String MODE_STEREO = "STEREO";

    /**
     * Every directory below is built from RecordManager.getFolderPath(), evaluated once when this
     * class is initialised.
     */
    public static final String ROOT_DIR = RecordManager.getFolderPath();
    /**
     * These paths end with File.separator so a file name can be appended directly; the _NO_SEP
     * variants name the same folders without it, and BASE_DIR equals ROOT_DIR.
     */
    public static final String AUDIO_DIR = ROOT_DIR + File.separator + "audio" + File.separator;
    public static final String VIDEO_DIR = ROOT_DIR + File.separator + "video" + File.separator;
    public static final String CACHE_DIR = ROOT_DIR + File.separator + "cache" + File.separator;
    public static final String ACCOM_DIR = ROOT_DIR + File.separator + "accom" + File.separator;
    public static final String HEAD_DIR = ROOT_DIR + File.separator + "head" + File.separator;
    public static final String DATABASE_DIR = ROOT_DIR + File.separator + "database" + File.separator;
    public static final String IMAGE_DIR = ROOT_DIR + File.separator + "image" + File.separator;
    public static final String BASE_DIR = ROOT_DIR;
    public static final String AUDIO_DIR_NO_SEP = ROOT_DIR + File.separator + "audio" ;
    public static final String VIDEO_DIR_NO_SEP = ROOT_DIR + File.separator + "video" ;
    public static final String ACCOM_DIR_NO_SEP = ROOT_DIR + File.separator + "accom" ;
}
