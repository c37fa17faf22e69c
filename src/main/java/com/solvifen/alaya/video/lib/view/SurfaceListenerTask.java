/*
 * Registers a camera create listener lazily: create() only stores the pair, and
 * view.addCreateListener() is called when the task runs.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceListenerTask implements Runnable{

    private final CameraGLSurfaceView view;
    private final CameraGLSurfaceView.CameraCreateListener listener;

    private SurfaceListenerTask(CameraGLSurfaceView view, CameraGLSurfaceView.CameraCreateListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public static Runnable create(CameraGLSurfaceView view, CameraGLSurfaceView.CameraCreateListener listener){
        return new SurfaceListenerTask(view, listener);
    }

    @Override
    public void run() {
        view.addCreateListener(listener);
    }
}
