/*
 * Wraps the legacy android.hardware.Camera API in helpers that find camera ids and facing, read
 * exposure, zoom and flash values from CameraController's shared instance, and choose preview
 * sizes, frame-rate ranges and display orientation. Most helpers are static; only the size
 * formatter and the info logger are instance methods, because they use the instance tag field. The
 * parameter readers turn a null Parameters object or a thrown exception into a neutral value
 * (null, 0, 0f or an empty string) instead of propagating it. Preview size choice runs
 * getPreviewSizes, then an aspect-ratio filter, then a widest-size fallback.
 */
package com.solvifen.alaya.video.lib.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import com.solvifen.swiss.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CameraUtils {

    /**
     * Instance field, so only the non-static methods can log with it.
     */
    private final String TAG = CameraUtils.class.getSimpleName();

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static boolean isBackCamera(int cameraId) {
        int rear = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        return cameraInfo.facing == rear;
    }

    /**
     * 返回后置摄像头id
     *
     * @return int
     */
    public static int getBackCameraId() {
        // Every id is scanned and a later back-facing match overwrites an earlier one, so the last
        // back camera wins; with no cameras or no back camera the result stays 0.
        int cameraCount = getCameraCount();
        int cameraId = 0;
        if (cameraCount > 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; ++i) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
        }
        return cameraId;
    }


    /**
     * Writes one log line per camera id, each built from the parameters of the camera passed in.
     */
    public void logCameraInfo(Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            Camera.Parameters params = camera.getParameters();
            List<Camera.Size> sizes = params.getSupportedVideoSizes();
            // Null means the camera records at its preview sizes.
            if (sizes == null) {
                sizes = params.getSupportedPreviewSizes();
            }
            Logger.d(TAG, "getSupportCameraInfo: " + formatSizes(sizes));
        }
    }

    /**
     * Produces e.g. "640x480,1280x720"; an empty iterable gives "".
     */
    public String formatSizes(Iterable<Camera.Size> sizes) {
        StringBuilder buff = new StringBuilder();
        for (Camera.Size size : sizes) {
            // Puts a comma before every entry except the first.
            if (buff.length() != 0) {
                buff.append(",");
            }
            buff.append(size.width);
            buff.append('x');
            buff.append(size.height);
        }
        return buff.toString();
    }

    @SuppressLint("NewApi")
    public static List<Camera.Size> getPreviewSizes(Camera camera) {
        // Returns null when the camera is null or the device is below API 11; the lint suppression
        // covers that version-gated call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
                && camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getSupportedPreviewSizes();
        }
        return null;

    }

    public static List<Integer> getExposureCompensations() {
        CameraController cameraController = CameraController.getInstance();
        Camera.Parameters parameters = cameraController.getParameters();
        if (parameters == null) {
            return null;
        }
        // Ordered from max down to min, so min -2 and max 2 gives [2, 1, 0, -1, -2]; if min
        // exceeds max the list is empty.
        List<Integer> exposuresCompensations = new ArrayList<>();
        try {
            int min = parameters.getMinExposureCompensation();
            int max = parameters.getMaxExposureCompensation();
            for (int i = max; i >= min; i--) {
                exposuresCompensations.add(i);
            }
            return exposuresCompensations;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * The synchronized static getters share the class lock, so they run one at a time with each
     * other, but not with getExposureCompensations.
     */
    public static synchronized float getExposureCompensation() {
        CameraController cameraController = CameraController.getInstance();
        Camera.Parameters parameters = cameraController.getParameters();
        if (parameters == null) {
            return 0f;
        }
        try {
            return parameters.getExposureCompensation();
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0f;
        }
    }

    public static synchronized int getMaxZoom() {
        CameraController cameraController = CameraController.getInstance();
        Camera.Parameters parameters = cameraController.getParameters();
        if (parameters == null) {
            return 0;
        }
        try {
            return parameters.getMaxZoom();
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    public static synchronized int getZoom() {
        CameraController cameraController = CameraController.getInstance();
        Camera.Parameters parameters = cameraController.getParameters();
        if (parameters == null) {
            return 0;
        }
        try {
            return parameters.getZoom();
        } catch (Exception exception) {
            exception.printStackTrace();
            return 0;
        }
    }

    public static synchronized String getFlashMode() {
        CameraController cameraController = CameraController.getInstance();
        Camera.Parameters parameters = cameraController.getParameters();
        if (parameters == null) {
            // An empty string stands in for no flash mode when parameters are unavailable or the
            // read fails.
            return "";
        }
        try {
            return parameters.getFlashMode();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    public static int[] getBestPreviewFpsRange(Camera.Parameters parameters) {
        if(parameters == null)
            return null;
        int[] bestRange = null;
        List<int[]> previewFpsRanges = getPreviewFpsRanges(parameters);
        if(previewFpsRanges == null)
            return null;
        // Ranges are scored by min plus max; e.g. [15000, 30000] scores 45000 and [30000, 30000]
        // scores 60000, so the latter wins.
        int maxFpsSum = 0;
        for(int[] range : previewFpsRanges) {
			int fpsSum = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]+range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
			// Strict comparison keeps the first of equally scored ranges; an empty list yields
			// null.
			if(fpsSum > maxFpsSum) {
				maxFpsSum = fpsSum;
				bestRange = range;
			}
        }
        return bestRange;
    }

    public static List<int[]> getPreviewFpsRanges(Camera.Parameters parameters) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && parameters != null) {
            return parameters.getSupportedPreviewFpsRange();
        }
        return null;
    }

    /**
     * Picks a size at least w by h, with width/height of at least 1.5, whose width is closest to
     * w.
     */
    public static Camera.Size getOptimalPreviewSize(Camera camera, int w, int h) {
        final double MIN_RATIO = 3. / 2;

        List<Camera.Size> sizes = getPreviewSizes(camera);

        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        int optimalDiff = Integer.MAX_VALUE;

        for (Camera.Size size : sizes) {
            // Sizes smaller than the request in either dimension are never chosen here.
            if (size.width < w || size.height < h)
                continue;

            // Because of the filter above, diff is how far the width overshoots w; for w=1280,
            // h=720 a 1280x720 size gives 0.
            int diff = Math.abs((w) - size.width);
            if (diff < optimalDiff) {
                // The ratio is checked only for a size that would improve diff, so a closer
                // 1280x960 (ratio 1.33) is skipped and a wider 16:9 size can still win.
                if (((float) (size.width)) / size.height >= MIN_RATIO) {
                    optimalSize = size;
                    optimalDiff = diff;
                }
            }
        }

        // No size is large enough with the minimum aspect ratio; fall back to the widest one.
        if (optimalSize == null) {
            optimalSize = pickLargestSize(sizes, w, h);
        }
        return optimalSize;
    }

    /**
     * Chooses by width alone, despite the area naming; the w and h arguments do not change which
     * size is returned.
     */
    public static Camera.Size pickLargestSize(List<Camera.Size> sizes, int w, int h) {
        Camera.Size largestSize = null;
        int largestArea = 0;
        for (Camera.Size size : sizes) {
            // Strict greater-than keeps the first of sizes with equal width.
            if (size.width > largestArea) {
                largestArea = size.width;
                largestSize = size;
            }
        }

        if (largestSize.width < w || largestSize.height < h) {
            int width = largestSize.width;
            int height = largestSize.height;
        }
        return largestSize;
    }

    /**
     * Computes the rotation to pass to Camera.setDisplayOrientation; on API 8 and below it returns
     * 0.
     */
    public static int getDisplayOrientation(Activity activity, int cameraId) {
        int result = 0;
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            int degrees = getDisplayRotation(activity);
            // Front camera with orientation 270 and display rotation 0: 270, then (360-270)%360 =
            // 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                // Adding 360 keeps the result non-negative; orientation 90 with rotation 90 gives
                // 0.
                result = (info.orientation - degrees + 360) % 360;
            }
        }
        return result;
    }

    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        // Any rotation value outside the four Surface constants leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }
}
