/*
 * Holds a string and applies it to the view through view.updateText() only when run, so text
 * updates can be queued as Runnables.
 */
package com.solvifen.alaya.video.lib.view;

final class SurfaceTextTask implements Runnable{

    private final CameraGLSurfaceView view;
    private final String text;

    private SurfaceTextTask(CameraGLSurfaceView view, String text) {
        this.view = view;
        this.text = text;
    }

    public static Runnable create(CameraGLSurfaceView view, String text){
        return new SurfaceTextTask(view, text);
    }


    @Override
    public void run() {
        view.updateText(text);
    }
}
