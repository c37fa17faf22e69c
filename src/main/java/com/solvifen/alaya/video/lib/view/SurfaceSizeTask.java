/*
 * Defers a size change: create() records width and height, and run() passes them in that order to
 * view.changeSize() on whichever thread runs it.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceSizeTask implements Runnable{

    private final CameraGLSurfaceView view;
    private final int width;
    private final int height;

    private SurfaceSizeTask(CameraGLSurfaceView view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public static Runnable create(CameraGLSurfaceView view, int width, int height){
        return new SurfaceSizeTask(view, width, height);
    }

    @Override
    public void run() {
        view.changeSize(width, height);
    }
}
