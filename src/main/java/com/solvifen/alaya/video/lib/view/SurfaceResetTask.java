/*
 * Runs view.doCameraDestroy() when executed, so camera teardown can be queued as a Runnable
 * instead of being called directly.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceResetTask implements Runnable{

    private final CameraGLSurfaceView view;

    private SurfaceResetTask(CameraGLSurfaceView view) {
        this.view = view;
    }

    public static Runnable create(CameraGLSurfaceView view){
        return new SurfaceResetTask(view);
    }

    @Override
    public void run() {
        view.doCameraDestroy();
    }
}
