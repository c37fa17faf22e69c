/*
 * Defers a bitmap update on a CameraGLSurfaceView: create() captures the bitmap, picture callback
 * and flag, and run() hands them unchanged to view.updateBitmap().
 */
package com.solvifen.alaya.video.lib.view;

import android.graphics.Bitmap;

final class SurfaceBitmapTask implements Runnable{

    private final CameraGLSurfaceView view;
    private final Bitmap bitmap;
    private final CameraGLSurfaceView.PictureCallback callback;
    /**
     * Forwarded as the third argument of updateBitmap; this class gives it no meaning of its own.
     */
    private final boolean flag;

    private SurfaceBitmapTask(CameraGLSurfaceView view, Bitmap bitmap, CameraGLSurfaceView.PictureCallback callback, boolean flag) {
        this.view = view;
        this.bitmap = bitmap;
        this.callback = callback;
        this.flag = flag;
    }

    public static Runnable create(CameraGLSurfaceView view, Bitmap bitmap, CameraGLSurfaceView.PictureCallback callback, boolean flag){
        return new SurfaceBitmapTask(view, bitmap, callback, flag);
    }

    @Override
    public void run() {
        view.updateBitmap(bitmap, callback, flag);
    }
}
