/*
 * Holds a text and start listener until run, then starts recording through the same view method
 * that RecordSurfaceListenerTask calls.
 */
package com.solvifen.alaya.video.lib.view;

/**
 * Defers view.startRecordingAsync(text, listener) until run; arguments are stored text first, the
 * reverse of RecordSurfaceListenerTask.
 */
final class RecordSurfaceTextTask implements Runnable{

    private final CameraRecordGLSurfaceView view;
    private final String text;
    private final CameraRecordGLSurfaceView.RecordStartListener listener;

    private RecordSurfaceTextTask(CameraRecordGLSurfaceView view, String text, CameraRecordGLSurfaceView.RecordStartListener listener) {
        this.view = view;
        this.text = text;
        this.listener = listener;
    }

    public static Runnable create(CameraRecordGLSurfaceView view, String text, CameraRecordGLSurfaceView.RecordStartListener listener){
        return new RecordSurfaceTextTask(view, text, listener);
    }


    @Override
    public void run() {
        // Both stored values go to startRecordingAsync unchanged; a null text or listener is
        // passed on as is, with no check here.
        view.startRecordingAsync(text, listener);
    }
}
