/*
 * Helpers for a camera and video pipeline that works on raw frames in NV21 byte layout: a luma
 * plane of width*height bytes followed by interleaved chroma pairs at quarter resolution, V byte
 * before U byte. A Bitmap is converted into that layout, and frames can then be rotated, cropped,
 * blended with a mask, or repacked as I420, YV12 or NV12 for the AVC encoder whose color format
 * findEncoderColorFormat picks. Other helpers map a touch to a camera focus area, measure pinch
 * spacing, read a file's duration and size, and throttle calls by time. The chroma loops step over
 * rows and columns in twos, so frame width and height are expected to be even. The only shared
 * state is lastCallTime, which shouldThrottle reads and writes without synchronization.
 */
package com.solvifen.alaya.video.media;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;

import com.solvifen.swiss.util.Logger;

/**
 * Every member but cropYuvCenter is static, so cropYuvCenter alone needs an instance to be called.
 */
public class VideoUtils {

    // Time of the last call that was not throttled.
    private static long lastCallTime;

    /**
     * The window is measured from the last call that returned false, because a throttled call
     * leaves lastCallTime unchanged. For example, with lastCallTime 1000 and maxTime 500, a call
     * at 1300 returns true and a call at 1600 returns false and stores 1600. A difference of zero
     * or less, such as a call in the same millisecond or after the clock moves back, is not
     * throttled.
     */
    public static boolean shouldThrottle(long maxTime) {
        long currentTime = System.currentTimeMillis();
        if ((0 < (currentTime - lastCallTime)) && ((currentTime - lastCallTime) < maxTime)) {
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }

    // Converts a touch point to a focus area in the camera's -1000..1000 coordinate space.
    public static Rect calculateFocusRect(float x, float y, float viewWidth, float viewHeight,
            int halfTouchWidth, float cameraZoom) {
        // The area is halfTouchWidth scaled by the zoom and truncated. With 100 and 1.5 it is 150,
        // so buffer is 75, and a touch at the view's centre gives left -75 and right 75.
        int focusAreaSize = Float.valueOf(halfTouchWidth * cameraZoom).intValue();
        int buffer = focusAreaSize / 2;
        int centerX = (int) ((x / viewWidth) * 2000.0 - 1000.0);
        int centerY = (int) ((y / viewHeight) * 2000.0 - 1000.0);
        int left = clamp(centerX - buffer, -1000, 1000);
        // Right is derived from the already clamped left, so near the low edge the area keeps its
        // full size. At centerX -990, left becomes -1000 and right -850. Near the high edge it
        // shrinks instead: centerX 990 gives left 915, with right clamped to 1000.
        int right = clamp(left + focusAreaSize, -1000, 1000);
        int bottom = clamp(centerY - buffer, -1000, 1000);
        int top = clamp(bottom + focusAreaSize, -1000, 1000);

        // Rect takes left, top, right and bottom in that order, so the smaller y value, named
        // bottom here, becomes the Rect's top.
        return new Rect(left, bottom, right, top);
    }

    /**
     * Bitmap转YUV420SP，NV21格式
     */
    public static byte[] bitmapToYuv(int inputWidth, int inputHeight, Bitmap scaled) {
        // The Bitmap must be at least inputWidth by inputHeight, since getPixels reads that region
        // row by row with a stride of inputWidth.
        int[] argb = new int[inputWidth * inputHeight];
        scaled.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        // NV21 uses 12 bits per pixel, so a 4x2 image needs 8*12/8 = 12 bytes: 8 luma bytes and 4
        // chroma bytes.
        byte[] yuv = new byte[inputWidth * inputHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        // Scratch array that the conversion fills with each pixel's alpha. It is not returned.
        byte[] buffer = new byte[inputWidth * inputHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        convertArgbToYuv(yuv, buffer, argb, inputWidth, inputHeight);
        return yuv;
    }

    /**
     * 颜色格式转换
     */
    private static void convertArgbToYuv(byte[] yuv, byte[] buffer, int[] input, int width, int height) {
        int frameSize = width * height;
        int rTmp, gTmp, bTmp, yTmp, uTmp, vTmp;
        // Luma is written from offset 0. Chroma pairs start at frameSize, with the first byte of
        // each pair at even offsets and the second at odd offsets.
        int index = 0, yIndex = 0, uIndex = (frameSize), vIndex = (frameSize + 1);
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                int alpha = (input[index] >> 24) & 0xff;
                rTmp = (input[index] >> 16) & 0xff;
                gTmp = (input[index] >> 8) & 0xff;
                bTmp = input[index] & 0xff;

                yTmp = (int) (0.299 * rTmp + 0.587 * gTmp + 0.114 * bTmp);
                // Chroma is stored offset by 128, so a grey pixel gives 128.
                vTmp = (int) (-0.147 * rTmp - 0.289 * gTmp + 0.436 * bTmp) + 128;
                // The red-weighted value goes to uIndex, the first byte of each pair, and the
                // blue-weighted value goes to vIndex, the second byte. A pure red pixel gives luma
                // 76, a first byte of 156+128 clamped to 255, and a second byte of -37+128 = 91.
                uTmp = (int) (0.615 * rTmp - 0.515 * gTmp - 0.100 * bTmp) + 128;

                buffer[yIndex++] = (byte) ((alpha < 0) ? 0 : ((alpha > 255) ? 255 : alpha));
                yuv[yIndex - 1] = (byte) ((yTmp < 0) ? 0 : ((yTmp > 255) ? 255 : yTmp));

                // The index counts pixels across the whole image, so for an even width its parity
                // equals the column parity. For a 4-wide image, row 0 emits pairs at pixels 0 and
                // 2 and row 2 at pixels 8 and 10, giving width/2 * height/2 pairs that exactly
                // fill the chroma area.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv[uIndex] = (byte) ((uTmp < 0) ? 0 : ((uTmp > 255) ? 255 : uTmp));
                    yuv[vIndex] = (byte) ((vTmp < 0) ? 0 : ((vTmp > 255) ? 255 : vTmp));
                    uIndex += 2;
                    vIndex += 2;
                }
                index++;
            }
        }
    }

    /**
     * 旋转90度--YUV
     */
    public static byte[] rotateYuv90(byte[] input, int width, int height) {
        int size = width * height;
        byte[] result = new byte[size * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        // Y
        int index = 0;
        // Each input column, read from the bottom row up, becomes one output row. The output is
        // therefore height pixels wide and width rows tall, turned clockwise.
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                result[index++] = input[y * width + x];
            }
        }
        // UV
        index = size * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 - 1;
        // u为奇数位,v为偶数位
        for (int x = width - 1; x > 0; x = x - 2) {
            for (int y = 0; y < height / 2; y++) {
                result[index--] = input[(size + y * width + x)];
                result[index--] = input[(size + y * width + (x - 1))];
            }
        }
        return result;
    }

    /**
     * 旋转180度--YUV
     */
    public static byte[] rotateYuv180(byte[] input, int width, int height) {
        int size = width * height;
        byte[] result = new byte[size * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        int index = 0;
        // Y
        for (int y = size - 1; y >= 0; y--) {
            result[index++] = input[y];
        }
        // uv
        for (int y = size * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 - 1; y >= size; y -= 2) {
            result[index++] = input[y - 1];
            result[index++] = input[y];
        }

        return result;
    }

    /**
     * 旋转270度--YUV
     */
    public static byte[] rotateYuv270(byte[] input, int width, int height) {
        int size = width * height;
        byte[] result = new byte[size * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        int halfHeight, offset, x, y, index = 0;

        if (width == 0 && height == 0) {
            size = 0;
            halfHeight = 0;
        } else {
            halfHeight = height >> 1;
        }

        // Output row x is input column x read top to bottom, which transposes the luma plane.
        for (x = 0; x < width; x++) {
            offset = 0;
            for (y = 0; y < height; y++) {
                result[index++] = input[offset + x];
                offset += width;
            }
        }
        // Chroma is transposed the same way, one pair at a time, down each even byte column.
        for (x = 0; x < width; x += 2) {
            offset = size;
            for (y = 0; y < halfHeight; y++) {
                result[index] = input[offset + x];
                result[index + 1] = input[offset + x + 1];
                index += 2;
                offset += width;
            }
        }
        // The transposed frame is passed through the 180-degree routine, which uses only
        // width*height, so the swapped dimensions do not matter.
        return rotateYuv180(result, width, height);
    }

    /**
     * 【裁剪画面中央】
     */
    public byte[] cropYuvCenter(byte[] data, int width, int height, int cropHeight) {
        byte[] yuv = new byte[width * cropHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];

        // Only rows are cropped and the full width is kept. With height 480 and cropHeight 360,
        // luma rows 60 to 419 are copied.
        int rowIndex = (height - cropHeight) / 2;
        int tempIndex = 0;
        // Y Center
        for (int i = rowIndex; i < rowIndex + cropHeight; i++) {
            for (int j = 0; j < width; j++) {
                yuv[tempIndex++] = data[i * width + j];
            }
        }

        // UV Center,2 y data is a u or v data
        rowIndex = height + (rowIndex / 2);
        for (int i = rowIndex; i < rowIndex + cropHeight / 2; i++) {
            for (int j = 0; j < width; j++) {
                yuv[tempIndex++] = data[i * width + j];
            }
        }
        return yuv;
    }

    /**
     * 【NV21转I420】
     *
     * @param data    nv21 data
     * @param yuv     i420 data
     * @param width   frame width
     * @param height  frame height
     */
    public static void nv21ToI420(byte[] data, byte[] yuv, int width, int height) {
        // Null arrays return without writing anything. The lengths are not checked, so yuv must
        // hold fSize*3/2 bytes.
        if (data == null || yuv == null) {
            return;
        }
        int fSize = width * height;
        //copy y
        for (int i = 0; i < fSize; i++) {
            yuv[i] = data[i];
        }
        //copy v
        int pos = fSize * 5 / 4;
        for (int i = 0; i < fSize / 2; i += 2) {
            yuv[pos + i / 2] = data[i + fSize];
        }
        //copy u
        pos = fSize;
        for (int i = 1; i < fSize / 2; i += 2) {
            yuv[pos + i / 2] = data[i + fSize];
        }
    }

    /**
     * 两两交换，NV21变NV12或NV12变NV21
     * nv21: y ... vu vu
     * nv12: y ... uv uv
     * @param data    nv21 data
     * @param yuv     nv12 data
     * @param width   frame width
     * @param height  frame height
     */
    public static void swapYuvPairs(byte[] data, byte[] yuv, int width, int height) {
        int pos = width * height;
        System.arraycopy(data, 0, yuv, 0, pos);
        // Swapping the two bytes of each pair is its own inverse, so one routine converts in both
        // directions. It runs to data.length, so the bytes after the luma plane must come in whole
        // pairs and yuv must be at least as long as data.
        while (pos < data.length) {
            yuv[pos] = data[pos + 1];
            yuv[pos + 1] = data[pos];
            pos += 2;
        }
    }

    /**
     * 【NV21转YV12】
     * nv21: y ... vu vu
     * yv12: y ...  v  u
     * @param data   nv21 data
     * @param yuv    yv12 data
     * @param width  frame width
     * @param height frame height
     */
    public static void nv21ToYv12(byte[] data, byte[] yuv, int width, int height) {
        int pos = width * height;
        System.arraycopy(data, 0, yuv, 0, pos);
        // The even chroma bytes fill the plane right after luma, and the odd bytes fill the plane
        // at pos*5/4.
        for (int i = 0, j = 0; i < pos / 2; i += 2, j++) {
            yuv[pos + j] = data[i + pos];
        }
        for (int i = 1, j = 0; i < pos / 2; i += 2, j++) {
            yuv[pos * 5 / 4 + j] = data[i + pos];
        }
    }

    /**
     * 【YUV裁切】
     * {@link #copyYuvRegion} {@link #blendYuvWithMask}
     */
    public static void copyYuvRegion(byte[] src, int fullWidth, int fullHeight,
                                     byte[] target, int targetWidth, int targetHeight) {
        int targetIndex;
        int originYIndex;
        int originUVIndex;
        int targetUVIndex;

        // Any exception, such as an index out of range, is caught and ignored, which leaves target
        // partly written.
        try {
            targetUVIndex = targetIndex = 0;
            // The source start is the top-left of a centred region. For 640x480 into 320x240, it
            // is column 160 of row 120, and chroma starts at column 160 of chroma row 60.
            originYIndex = (fullWidth - targetWidth) / 2 + (fullHeight - targetHeight) / 2 * fullWidth;
            originUVIndex = (fullWidth - targetWidth) / 2 + (fullHeight - targetHeight) / 2 / 2 * fullWidth + fullWidth * fullHeight;

            // After each row the index skips the uncopied width. On even rows it also copies
            // targetWidth chroma bytes, which is targetWidth/2 pairs, then moves down one chroma
            // row.
            for (int i = 0; i < targetHeight; i++, originYIndex += fullWidth - targetWidth) {
                for (int j = 0; j < targetWidth; j++, originYIndex++, targetIndex++) {
                    target[targetIndex] = src[originYIndex];
                    if (i % 2 == 0) {
                        target[targetWidth * targetHeight + targetUVIndex] = src[originUVIndex + j];
                        targetUVIndex++;
                    }
                }
                if (i % 2 == 0) {
                    originUVIndex += fullWidth;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 【YUV和遮罩混合】
     * {@link #copyYuvRegion} {@link #blendYuvWithMask}
     */
    public static void blendYuvWithMask(byte[] target, int fullWidth, int fullHeight,
                                        int targetWidth, int targetHeight, int maskWidth, int maskHeight, byte[] mask, byte[] maskTag) {
        // The mask's top-left is placed fullWidth rows down, and fullHeight plus maskWidth columns
        // in from the right edge of a frame that is targetWidth pixels wide.
        int offsetX = targetWidth - fullHeight - maskWidth;
        int rowOffset = targetWidth * fullWidth;
        int targetYIndex = rowOffset + offsetX;
        int targetUVIndex = targetWidth * targetHeight + rowOffset / 2 + offsetX;
        // Mask and maskTag each hold a luma block of maskWidth*maskHeight bytes followed by
        // chroma, so the chroma weights come from maskTag's own chroma part.
        int maskUVIndex = maskWidth * maskHeight;
        int maskTagUVIndex = maskUVIndex;
        int maskTagIndex = 0;
        int maskIndex = 0;

        for (int i = 0; i < maskHeight; i++) {
            for (int j = 0; j < maskWidth; j++) {
                int yIndex = targetYIndex + j;
                // Bytes are read unsigned, 0..255.
                float progress = (maskTag[maskTagIndex++] & 0xFF) / 255.0F;
                // Each byte becomes t + (m - t) * weight / 255. With t 100 and m 200, a weight of
                // 255 gives 200, 0 gives 100, and 128 gives 150.
                target[yIndex] = (byte) (((mask[maskIndex++] & 0xFF) - (target[yIndex] & 0xFF)) * progress + (target[yIndex] & 0xFF));
                if (i % 2 == 0) {
                    int uvIndex = targetUVIndex + j;
                    float uvProgress = (maskTag[maskTagUVIndex] & 0xFF) / 255.0F;
                    target[uvIndex] = (byte) (((mask[maskUVIndex] & 0xFF) - (target[uvIndex] & 0xFF)) * uvProgress + (target[uvIndex] & 0xFF));
                    maskTagUVIndex++;
                    maskUVIndex++;
                }
            }
            targetYIndex += targetWidth;
            if (i % 2 == 0) {
                targetUVIndex += targetWidth;
            }
        }
    }

    /**
     * Determine the color format
     */
    public static int findEncoderColorFormat() {
        // The first AVC encoder in the platform codec list is chosen, so the list's order decides
        // which codec's formats are checked.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean isRecognizedMime = false;
            for (String mime : info.getSupportedTypes()) {
                if (mime.equals("video/avc")) {
                    isRecognizedMime = true;
                    break;
                }
            }
            if (!isRecognizedMime) {
                continue;
            }
            codecInfo = info;
        }
        MediaCodecInfo.CodecCapabilities capabilities = null;
        try {
            capabilities = codecInfo.getCapabilitiesForType("video/avc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        int colorFormat = 0;
        // Whichever of semi-planar and planar comes first in the codec's own list wins.
        // Semi-planar is returned if neither is listed.
        for (int i = 0; i < capabilities.colorFormats.length && colorFormat == 0; i++) {
            int format = capabilities.colorFormats[i];
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                return colorFormat;
            } else if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                return colorFormat;
            }
        }
        return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    }

    public static String[] extractVideoMetadata(String filePath) {
        if (filePath == null)
            return null;
        // The entries are duration in milliseconds, width and height, as strings. An entry is null
        // when the file lacks that key.
        String metadata[] = new String[3];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            metadata[0] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            metadata[1] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            metadata[2] = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (java.lang.Exception ex) {
            Logger.e("TAG", "MediaMetadataRetriever exception " + ex);
            return null;
        } finally {
            // The retriever is released on every path, including the early return in the catch
            // block. On API 29+ release() may throw IOException.
            try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return metadata;
    }

    public static float getFingerSpacing(MotionEvent event) {
        // The event must have at least two pointers. Pointers at (0,0) and (3,4) give 5.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Convenience shortcut to calculate if milliseconds have elapsed.
     */
    public static boolean hasElapsed(long startTime, long nowTime, long elapsedMs) {
        // The bound is inclusive. A start of 1000, a now of 1500 and elapsedMs 500 give true.
        return nowTime - startTime >= elapsedMs;
    }

    // Clamps x to the range [min, max].
    public static int clamp(int x, int min, int max) {
        // Expects min <= max, with max checked first. clamp(1200, -1000, 1000) gives 1000.
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

}
