/*
 * Holds a recording start request in a Runnable: create() fixes the view, listener and text
 * references, and nothing reaches the view until run() is called.
 */
package com.solvifen.alaya.video.lib.view;

/**
 * Passes the text and listener captured at creation to view.startRecordingAsync() when run.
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

    /**
     * The constructor is private, so create() is the only way to build one; it returns plain
     * Runnable, so callers depend only on run().
     */
    public static Runnable create(CameraRecordGLSurfaceView view, CameraRecordGLSurfaceView.RecordStartListener listener, String text){
        return new RecordSurfaceListenerTask(view, listener, text);
    }

    @Override
    public void run() {
        view.startRecordingAsync(text, listener);
    }
}
