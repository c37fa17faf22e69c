/*
 * Derives names and paths for recorded media files and their thumbnails, renames a record together
 * with its thumbnail, and asks the media store for a file's duration. A thumbnail path is built
 * from the record's base name. renameRecord relies on that, through getThumbPath and getFileName,
 * to find the thumbnail of the old path and move it to the name that matches the new path.
 */
package com.torbelio.voice.mobile.support;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.swiss.util.Logger;

import java.io.File;

public class RecordFiles {

    private static final String RECORD_FILE_NAME_KEY = "sp_record_file_name";
    private static final String DES_INFO_SUFFIX = "_des_info";

    public static String getThumbPath(String recordPath){
        // Without a path containing a separator, the name is the current time in milliseconds, so
        // each such call gives a different path. For example, "/sdcard/rec/song.aac" gives
        // IMAGE_DIR + "song.jpg".
        String fileName = System.currentTimeMillis() + "";
        if(!TextUtils.isEmpty(recordPath) && recordPath.contains(File.separator)) {
            fileName = getFileName(recordPath);
        }
        return StoragePaths.IMAGE_DIR + fileName + ".jpg";
    }

    public static String getFileBaseName(String currentRecordPath) {
        String rtnName = "";
        if(!TextUtils.isEmpty(currentRecordPath)){
            rtnName = getFileName(currentRecordPath);
        }
        return rtnName;
    }

    /**
     * The last four characters are taken as the suffix, so the path must have at least four. Only
     * ".mp4" and ".aac" produce a new name; any other suffix gives "", returned for a missing file.
     * The thumbnail is renamed along with the record. When the record's rename fails (always so
     * without a new name), both keep their names and the current path is returned.
     */
    public static String renameRecord(String currentRecordPath, String newFileName) {
        String rtnNewName = "";
        if(!TextUtils.isEmpty(currentRecordPath)){
            String suffix = currentRecordPath.substring(currentRecordPath.length() - 4, currentRecordPath.length());
            if(suffix.equals(".mp4")) {
                rtnNewName = StoragePaths.VIDEO_DIR + File.separator + newFileName + suffix;
            }else if(suffix.equals(".aac")){
                rtnNewName = StoragePaths.AUDIO_DIR + File.separator + newFileName + suffix;
            }

            File cur = new File(currentRecordPath);
            // When the record file is missing, no rename is tried. The thumbnail is still moved
            // and the new path is returned.
            if(cur.exists() && !cur.renameTo(new File(rtnNewName))){
                return currentRecordPath;
            }

            File img = new File(getThumbPath(currentRecordPath));
            // The result of this rename is ignored, so a thumbnail that is missing or can't be
            // moved doesn't change what is returned.
            img.renameTo(new File(getThumbPath(rtnNewName)));

        }
        return rtnNewName;
    }

    /**
     * Returns the text between the last separator and the last dot, for example "take1" from
     * "/a/b/take1.mp4", and "" when either character is absent. If the last dot comes before the
     * last separator, substring throws StringIndexOutOfBoundsException.
     */
    public static String getFileName(String currentRecordPath){
        if(TextUtils.isEmpty(currentRecordPath)){
            return "";
        }
        int index = currentRecordPath.lastIndexOf(File.separator);
        int pIndex = currentRecordPath.lastIndexOf(".");
        if(index < 0 || pIndex < 0){
            return "";
        }
        return currentRecordPath.substring(index + 1, pIndex);
    }
    public static String getFileNameWithSuffix(String currentRecordPath){
        if(TextUtils.isEmpty(currentRecordPath)){
            return "";
        }
        // When there is no separator, lastIndexOf gives -1, so the whole string is returned.
        return currentRecordPath.substring(currentRecordPath.lastIndexOf(File.separator) + 1);
    }

    public static long getMediaDuration(Context context, String fileName){
        String[] projection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        String where = MediaStore.Audio.Media.DATA + " = ?";
        String[] whereArgs = new String[]{fileName};
        // Matches the exact DATA path in the external audio table. The DURATION column holds
        // milliseconds.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, whereArgs, null);
        if(null == cursor){
            return 0;
        }
        try {
            // No matching row gives 0, as does a null cursor above. Once the cursor is obtained,
            // it is closed on every path.
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                Logger.e("getMediaDuration", "cursor 0 :" + cursor.getString(0));
                Logger.e("getMediaDuration", "cursor 1 :" + cursor.getLong(1));
                return cursor.getLong(1);
            }
            return 0;
        } finally {
            cursor.close();
        }

    }

}
