/*
 * Wraps cameraView.stopCameraPreview() in a Runnable built through create, so the call runs
 * wherever the Runnable is posted.
 */
package com.solvifen.alaya.video.lib.view;

/**
 * CameraGL相关操作
 */
final class GLViewRunnable implements Runnable {
    private final CameraGLSurfaceView cameraView;

    private GLViewRunnable(CameraGLSurfaceView cameraView) {
        this.cameraView = cameraView;
    }

    public static Runnable create(CameraGLSurfaceView cameraView) {
        return new GLViewRunnable(cameraView);
    }

    @Override public void run() {
        cameraView.stopCameraPreview();
    }
}
