/*
 * Captures views to files, scales bitmaps, writes and reads them as files, and makes video
 * thumbnails. Scaling caps the longer side at a limit and keeps the aspect ratio. Saving creates
 * parent directories and writes JPEG at quality 100. A thumbnail is a frame pulled with
 * MediaMetadataRetriever, scaled and saved to the path from RecordFiles.getThumbPath. Failures are
 * mostly swallowed and show up as a null result or a missing file.
 */
package com.torbelio.voice.mobile.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.View;

import com.torbelio.voice.mobile.base.ApiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * bitmap的操作工具类
 */
public class BitmapUtils {
    // 将视图截图保存到文件
    public static void captureViewToFile(View view, final String fileName, final int scale) {
        // The cache bitmap is taken on the calling thread and then scaled and saved on a new
        // thread. Caching is switched off through ApiUtil's handler only after the save, because
        // disabling it releases the cache bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        final Bitmap bitmap = view.getDrawingCache();
        // 耗时的操作放在子线程
        new Thread(() -> {
            // scale
            if (bitmap != null) {
                saveBitmap(fileName, scaleBitmap(bitmap, scale));
            }
            // Back to UI to remove cache
            ApiUtil.getHandler().post(() -> view.setDrawingCacheEnabled(false));
        }).start();
    }

    /**
     * scale is the maximum side length: a 2000x1000 bitmap with scale 500 gives a ratio of 4 and
     * becomes 500x250. If the longer side is already at most scale, the same Bitmap object is
     * returned.
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, int scale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int most = Math.max(width, height);
        if (most > scale) {
            float ratio = (float) most / scale;
            return Bitmap.createScaledBitmap(bitmap, Math.round(width / ratio), Math.round(height / ratio), true);
        }
        return bitmap;
    }

    public static void saveBitmap(String fileName, Bitmap bmp) {
        // fileName must contain a '/'. Without one, lastIndexOf returns -1 and substring throws.
        int lastIndex = fileName.lastIndexOf("/");
        String dirName = fileName.substring(0, lastIndex);
        File dirPath = new File(dirName);
        if (!dirPath.exists() || dirPath.isDirectory()) {
            dirPath.mkdirs();
        }
        File f = new File(fileName);
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        // If the stream can't be opened, the method returns without writing anything.
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fOut == null) {
            return;
        }

        // Quality 100 is the highest JPEG quality setting.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, when it can't be decoded, or when decoding throws.
     */
    public static Bitmap getBitmap(String fileName) {
        Bitmap bitmap = null;
        try {
            File file = new File(fileName);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(fileName);
            }
        } catch (Exception ex) {
        }

        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the image bounds into options to choose
     * inSampleSize, and the second decodes a subsampled bitmap from a stream. When delete is true,
     * the source file is removed after a successful decode.
     */
    public static Bitmap loadSampledBitmap(String fileName, int defaultWidth,
                                           int defaultHeight, boolean delete) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // A bounds-only decode returns null, so bitmap stays null unless the second pass produces
        // one.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(options, defaultWidth,
                defaultHeight);
        FileInputStream fileInputStream = null;
        File file = new File(fileName);
        if (file != null) {
            try {
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fileInputStream, null,
                            options);
                    if (delete) {
                        file.delete();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 在finally中返回，其他异常也不会抛出
                return bitmap;
            }
        }

        return bitmap;
    }

    /**
     * The sample size comes from the shorter side. A 4000x3000 image with a 1000x1000 target has
     * width > height, so the result is round(3000/1000) = 3. An image within both bounds keeps 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int defaultWidth, int defaultHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > defaultHeight || width > defaultWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height
                        / (float) defaultHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) defaultWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * The returned bitmap is scaled to width. The saved copy is scaled further to limitSize. The
     * result is null if both frame grabs fail.
     */
    public static Bitmap createVideoThumbnail(String filePath, int width, int limitSize) {
        // 先取2000微秒处的帧，失败时再取首帧
        Bitmap bitmap = null;
        int frameTime = 2000;
        try {
            bitmap = extractVideoFrame(filePath, width, frameTime);
            if (bitmap == null) {
                bitmap = extractVideoFrame(filePath, width, 0);
            }
            if (bitmap != null) {
                saveBitmap(RecordFiles.getThumbPath(filePath), scaleBitmap(bitmap, limitSize));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * time is in microseconds, as MediaMetadataRetriever expects. An unreadable path throws a
     * RuntimeException that is caught here and yields null. release runs in every case.
     */
    public static Bitmap extractVideoFrame(String path, int max, int time) {
        Bitmap bitmap;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            bitmap = media.getFrameAtTime(time);
        } catch (RuntimeException e) {
            bitmap = null;
        } finally {
            try {
                media.release();
            } catch (RuntimeException | IOException ex) {
            }
        }
        if (bitmap == null) return null;
        return scaleBitmap(bitmap, max);
    }

}
