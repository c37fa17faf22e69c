/*
 * Runs view.restoreSurface() when executed, so restoring the surface can be posted as a Runnable
 * and happen later.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceRestoreTask implements Runnable{

    private final CameraGLSurfaceView view;

    private SurfaceRestoreTask(CameraGLSurfaceView view) {
        this.view = view;
    }

    public static Runnable create(CameraGLSurfaceView view){
        return new SurfaceRestoreTask(view);
    }

    @Override
    public void run() {
        view.restoreSurface();
    }
}
