/*
 * Carries a scale to view.updateScale() as a Runnable; the float is copied at create() time, so
 * run() applies the value passed then.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceScaleTask implements Runnable{
    private final CameraGLSurfaceView view;
    private final float scale;

    private SurfaceScaleTask(CameraGLSurfaceView view, float scale) {
        this.view = view;
        this.scale = scale;
    }

    public static Runnable create(CameraGLSurfaceView view, float scale){
        return new SurfaceScaleTask(view, scale);
    }

    @Override
    public void run() {
        view.updateScale(scale);
    }
}
