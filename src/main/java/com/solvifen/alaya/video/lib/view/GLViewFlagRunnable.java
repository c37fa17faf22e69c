/*
 * Wraps a call to cameraView.updateViewport(flag, renderRequest) in a Runnable so it can be posted
 * to another thread or queue; the three values are fixed when the object is created.
 */
package com.solvifen.alaya.video.lib.view;

final class GLViewFlagRunnable implements Runnable {
    private final CameraGLSurfaceView cameraView;
    private final boolean flag;
    private final CameraGLSurfaceView.RenderRequest renderRequest;

    private GLViewFlagRunnable(CameraGLSurfaceView cameraView, boolean flag,
                                    CameraGLSurfaceView.RenderRequest renderRequest) {
        this.cameraView = cameraView;
        this.flag = flag;
        this.renderRequest = renderRequest;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static Runnable create(CameraGLSurfaceView cameraView, boolean flag,
                                  CameraGLSurfaceView.RenderRequest renderRequest) {
        return new GLViewFlagRunnable(cameraView, flag, renderRequest);
    }

    @Override public void run() {
        cameraView.updateViewport(flag, renderRequest);
    }
}
