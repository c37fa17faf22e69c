/*
 * Wraps a call to view.stopRecording(listener) in a Runnable, so stopping can be queued and run
 * later with the listener that was given to create().
 */
package com.solvifen.alaya.video.lib.view;

final class RecordSurfaceCallbackTask implements Runnable{

    private final CameraRecordGLSurfaceView view;
    private final CameraRecordGLSurfaceView.RecordStopListener listener;

    private RecordSurfaceCallbackTask(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.RecordStopListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public static Runnable create(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.RecordStopListener listener){
        return new RecordSurfaceCallbackTask(view, listener);
    }

    @Override
    public void run() {
        view.stopRecording(listener);
    }
}
