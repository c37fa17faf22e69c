/*
 * Keeps one Camera1 device behind a lazily created singleton whose methods are all synchronized.
 * openCamera picks a camera by facing, releases the old one and applies the preview size, fps
 * range and focus mode. startPreview, stopPreview and release then drive it, with previewing
 * recording whether frames flow. The zoom, exposure and focus calls read the current Parameters,
 * change them and write them back, and return at once while no camera is open.
 */
package com.solvifen.alaya.video.lib.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.solvifen.swiss.util.Logger;

import java.io.IOException;
import java.util.Collections;

/**
 * The one Camera1 device behind the preview. getParameters returns null while no camera is open.
 */
public class CameraController {
    private static final String TAG = "CameraController";
    private static CameraController instance;

    /**
     * Null whenever no camera is open; every method checks it before use.
     */
    private Camera camera;
    /**
     * Refilled for the opened camera's id and read by getDisplayOrientation; before the first open
     * it holds default values.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * Stops startPreview from starting twice and stopPreview from stopping a preview that never
     * started.
     */
    private boolean previewing;
    private int previewWidth = 1280;
    private int previewHeight = 720;

    public static synchronized CameraController getInstance() {
        if (instance == null) {
            instance = new CameraController();
        }
        return instance;
    }

    /**
     * Opens the first camera facing this way, with CameraUtils' preview size for the wanted one. Without such a camera it returns false and keeps the one already open.
     */
    public synchronized boolean openCamera(int facing) {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The cameraId < 0 condition ends the loop at the first camera that matches.
        for (int i = 0; i < CameraUtils.getCameraCount() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            Logger.e(TAG, "no camera facing " + facing);
            return false;
        }
        // The old camera is released only after a match is found; if Camera.open then fails, no
        // camera is left open and false is returned.
        release();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Logger.e(TAG, "open camera failed: " + e);
            return false;
        }
        Camera.getCameraInfo(cameraId, cameraInfo);
        Camera.Parameters params = camera.getParameters();
        // The larger side goes first, so both 720x1280 and 1280x720 ask CameraUtils for the same
        // size.
        Camera.Size preview = CameraUtils.getOptimalPreviewSize(camera, Math.max(previewWidth, previewHeight), Math.min(previewWidth, previewHeight));
        params.setPreviewSize(preview.width, preview.height);
        int[] fps = CameraUtils.getBestPreviewFpsRange(params);
        // A null range leaves the camera's own fps range.
        if (fps != null) {
            params.setPreviewFpsRange(fps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(params);
        return true;
    }

    /**
     * Used by the next openCamera.
     */
    public synchronized void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public synchronized Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /**
     * Degrees the open camera's frames turn to stand upright on a display turned by
     * displayDegrees.
     */
    public synchronized int getDisplayOrientation(int displayDegrees) {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + displayDegrees) % 360;
        }
        // The + 360 keeps the result non-negative: orientation 0 on a display at 270 gives (0 -
        // 270 + 360) % 360 = 90, while a front camera at 270 on a display at 90 gives (270 + 90) %
        // 360 = 0.
        return (cameraInfo.orientation - displayDegrees + 360) % 360;
    }

    public synchronized void startPreview(SurfaceTexture texture) {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
            previewing = true;
        } catch (IOException e) {
            Logger.e(TAG, "start preview failed: " + e);
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // previewing is cleared even when no camera is open, so the next startPreview is not
            // blocked.
            camera.stopPreview();
        }
        previewing = false;
    }

    public synchronized void release() {
        // The preview is stopped before the device is freed.
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized Camera.Parameters getParameters() {
        return camera == null ? null : camera.getParameters();
    }

    public synchronized void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            params.setZoom(zoom);
            camera.setParameters(params);
        }
    }

    public synchronized void setExposureCompensation(int value) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        params.setExposureCompensation(value);
        camera.setParameters(params);
    }

    /**
     * Focuses around x, y, given in the camera's own -1000..1000 frame.
     */
    public synchronized void focusAt(int x, int y) {
        if (camera == null) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        if (params.getMaxNumFocusAreas() > 0) {
            // A square of up to 200 by 200 units clamped to the frame, e.g. x = 950 and y = -980
            // give Rect(850, -1000, 1000, -880), with the highest weight of 1000.
            Rect area = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000), Math.min(x + 100, 1000), Math.min(y + 100, 1000));
            params.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(params);
        }
        // Any focus run still in progress is cancelled first; autoFocus runs even when focus areas
        // are unsupported, and its null callback means no result is reported.
        camera.cancelAutoFocus();
        camera.autoFocus(null);
    }
}
