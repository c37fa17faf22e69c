package com.solvifen.alaya.video.lib.view;

/**
 * Passes the listener and text captured at creation to view.addRecordStartListener() when run, in
 * listener-then-text order.
 */
final class RecordSurfaceListenerTask implements Runnable{

    private final CameraRecordGLSurfaceView view;
    private final CameraRecordGLSurfaceView.RecordStartListener listener;
    private final String text;

    private RecordSurfaceListenerTask(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.RecordStartListener listener, String text) {
        this.view = view;
        this.listener = listener;
        this.text = text;
    }

    public static Runnable create(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.RecordStartListener listener, String text){
        return new RecordSurfaceListenerTask(view, listener, text);
    }

    @Override
    public void run() {
        view.addRecordStartListener(listener, text);
    }
}
