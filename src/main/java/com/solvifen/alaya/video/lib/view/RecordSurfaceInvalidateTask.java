/*
 * Wraps view.invalidate() in a Runnable so a redraw of the recording view can be handed off and
 * run later.
 */
package com.solvifen.alaya.video.lib.view;

final class RecordSurfaceInvalidateTask implements Runnable{

    private final CameraRecordGLSurfaceView view;

    private RecordSurfaceInvalidateTask(CameraRecordGLSurfaceView view) {
        this.view = view;
    }

    public static Runnable create(CameraRecordGLSurfaceView view){
        return new RecordSurfaceInvalidateTask(view);
    }

    @Override
    public void run() {
        view.invalidate();
    }
}
