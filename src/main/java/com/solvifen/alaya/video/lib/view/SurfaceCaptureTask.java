/*
 * Packages a frame capture request as a Runnable: the listener given to create() is passed to
 * view.doCaptureFrameListener() when the task runs, not when it is built.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceCaptureTask implements Runnable{

    private final CameraGLSurfaceView view;
    private final CameraGLSurfaceView.SurfaceFrameListener listener;

    private SurfaceCaptureTask(CameraGLSurfaceView view, CameraGLSurfaceView.SurfaceFrameListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public static Runnable create(CameraGLSurfaceView view, CameraGLSurfaceView.SurfaceFrameListener listener){
        return new SurfaceCaptureTask(view, listener);
    }

    @Override
    public void run() {
        view.doCaptureFrameListener(listener);
    }
}
