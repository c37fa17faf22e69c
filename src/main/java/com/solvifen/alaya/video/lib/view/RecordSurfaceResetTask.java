package com.solvifen.alaya.video.lib.view;

/**
 * Calls view.cleanUpRecordThread() when run; each create() returns a new task.
 */
final class RecordSurfaceResetTask implements Runnable{

    private final CameraRecordGLSurfaceView view;

    private RecordSurfaceResetTask(CameraRecordGLSurfaceView view) {
        this.view = view;
    }

    public static Runnable create(CameraRecordGLSurfaceView view){
        return new RecordSurfaceResetTask(view);
    }

    @Override
    public void run() {
        view.cleanUpRecordThread();
    }
}
