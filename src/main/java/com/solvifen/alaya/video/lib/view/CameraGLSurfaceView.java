package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.solvifen.alaya.video.lib.camera.CameraController;
import com.solvifen.alaya.video.lib.camera.CameraUtils;
import com.solvifen.alaya.video.lib.recorder.FrameRecorder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview through the filter renderer. The camera fills an OES texture; each frame is
 * handed to frameRecorder, which filters it, draws it into renderRegion and, while recording,
 * encodes it. Renderer and camera work runs on the GL thread, so the setters of GL state queue it there.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    public interface CameraCreateListener {
        void onCreated(boolean success);
    }

    public interface SurfaceCallback {
        void onSurfaceDestroyed();
    }

    public interface SurfaceFrameListener {
        void onReleased();
    }

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    /**
     * The part of the view that the frame is drawn into.
     */
    public static class RenderRequest {
        public int x;
        public int y;
        public int width;
        public int height;
    }

    protected FrameRecorder frameRecorder;
    /**
     * Display rotation, Surface.ROTATION_0 to ROTATION_270: 0 and 2 are portrait, 1 and 3 landscape.
     */
    protected int displayMode;
    private final RenderRequest renderRegion = new RenderRequest();
    private int viewWidth;
    private int viewHeight;
    private int recordWidth = 720;
    private int recordHeight = 1280;
    private boolean fitFullView;
    private boolean mirrored;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private float[] clearColor = {0, 0, 0, 1};
    private String filterConfig = "";
    private SurfaceTexture surfaceTexture;
    private int textureId;
    private final float[] transformMatrix = new float[16];
    private CameraCreateListener createListener;
    private SurfaceCallback surfaceCallback;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // A SurfaceView skips onDraw unless told; the overlays and the countdown draw there.
        setWillNotDraw(false);
    }

    /**
     * Takes Display.getRotation().
     */
    public void setRotation(int rotation) {
        displayMode = rotation;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_STENCIL_TEST);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        boolean ok = restoreSurface();
        if (createListener != null) {
            createListener.onCreated(ok);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateViewport(fitFullView, renderRegion);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null || frameRecorder == null) {
            return;
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        frameRecorder.update(textureId, transformMatrix);
        frameRecorder.recordImageFrame();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        frameRecorder.render(renderRegion.x, renderRegion.y, renderRegion.width, renderRegion.height);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        requestRender();
    }

    /**
     * GL thread: opens the camera facing `facing`, sizes the renderer for its frames and starts the
     * preview into the texture. The renderer is made with the first camera that opens.
     */
    boolean restoreSurface() {
        CameraController camera = CameraController.getInstance();
        if (surfaceTexture == null || !camera.openCamera(facing)) {
            return false;
        }
        if (frameRecorder == null) {
            frameRecorder = new FrameRecorder();
        }
        Camera.Size size = camera.getPreviewSize();
        boolean front = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        frameRecorder.init(size.width, size.height, recordWidth, recordHeight, camera.getDisplayOrientation(displayMode * 90), front != mirrored);
        frameRecorder.setFilterWithConfig(filterConfig);
        camera.startPreview(surfaceTexture);
        post(this::initZoomAndExposure);
        return true;
    }

    /**
     * GL thread: fits the record size into the view, filling it and cropping the rest when fit is
     * set, else showing all of it.
     */
    void updateViewport(boolean fit, RenderRequest region) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float recordRatio = recordWidth / (float) recordHeight;
        float viewRatio = viewWidth / (float) viewHeight;
        if (fit == (recordRatio > viewRatio)) {
            region.height = viewHeight;
            region.width = (int) (viewHeight * recordRatio);
        } else {
            region.width = viewWidth;
            region.height = (int) (viewWidth / recordRatio);
        }
        region.x = (viewWidth - region.width) / 2;
        region.y = (viewHeight - region.height) / 2;
    }

    /**
     * Called once the camera is open and the view laid out; the overlay reads the camera's limits.
     */
    public void initZoomAndExposure() {
    }

    /**
     * The base draws no overlay.
     */
    protected void clearView() {
    }

    protected boolean drawZoomControlAllowed() {
        return CameraUtils.getMaxZoom() > 0;
    }

    /**
     * Focuses the camera where the view was touched.
     */
    protected void onCameraTouchDown(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The inverse of the camera-to-view mapping documented for Camera.Parameters focus areas.
        Matrix matrix = new Matrix();
        matrix.setScale(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        matrix.postRotate(CameraController.getInstance().getDisplayOrientation(displayMode * 90));
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        matrix.invert(matrix);
        float[] point = {event.getX(), event.getY()};
        matrix.mapPoints(point);
        CameraController.getInstance().focusAt((int) point[0], (int) point[1]);
    }

    protected void setZoom(int zoom) {
        CameraController.getInstance().setZoom(zoom);
    }

    protected void setExposureCompensation(int value) {
        CameraController.getInstance().setExposureCompensation(value);
    }

    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        clearView();
        queueEvent(SurfaceRestoreTask.create(this));
    }

    public boolean isFrontCamera() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setFilterWithConfig(String config) {
        queueEvent(SurfaceTextTask.create(this, config));
    }

    /**
     * GL thread: the filter recipe, kept for the next renderer too.
     */
    void updateText(String config) {
        filterConfig = config;
        if (frameRecorder != null) {
            frameRecorder.setFilterWithConfig(config);
        }
    }

    /**
     * GL thread: the strength of the filter, 0 to 1. Nothing queues it.
     */
    void updateScale(float intensity) {
    }

    public void setPreviewSize(int width, int height) {
        setPreviewSize(width, height, true);
    }

    /**
     * The camera takes the preview size CameraUtils picks for this when it next opens; the
     * recording keeps this size. Every caller asks for a size from above.
     */
    public void setPreviewSize(int width, int height, boolean bigger) {
        CameraController.getInstance().setPreviewSize(width, height);
        recordWidth = width;
        recordHeight = height;
    }

    /**
     * Nothing takes pictures.
     */
    public void setPictureSize(int width, int height, boolean bigger) {
    }

    /**
     * Reopens the camera for a new recording size.
     */
    public void setSwitchRecordSize(int width, int height) {
        queueEvent(SurfaceSizeTask.create(this, width, height));
    }

    /**
     * GL thread.
     */
    void changeSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
        updateViewport(fitFullView, renderRegion);
        restoreSurface();
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
        queueEvent(GLViewFlagRunnable.create(this, fit, renderRegion));
    }

    /**
     * Mirrors the frames left to right from the next camera opening on.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor = new float[]{r, g, b, a};
        requestRender();
    }

    public void setOnCreateCallback(CameraCreateListener listener) {
        queueEvent(SurfaceListenerTask.create(this, listener));
    }

    /**
     * GL thread: keeps the listener for the next surface and answers at once when the camera
     * already runs.
     */
    void addCreateListener(CameraCreateListener listener) {
        createListener = listener;
        if (listener != null && frameRecorder != null) {
            listener.onCreated(true);
        }
    }

    public void setSurfaceCallback(SurfaceCallback callback) {
        surfaceCallback = callback;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceCallback != null) {
            surfaceCallback.onSurfaceDestroyed();
        }
        super.surfaceDestroyed(holder);
    }

    /**
     * The camera, the texture and the renderer go with the surface; the next surface makes them
     * again.
     */
    @Override
    public void onPause() {
        queueEvent(SurfaceResetTask.create(this));
        super.onPause();
    }

    /**
     * GL thread.
     */
    void doCameraDestroy() {
        CameraController.getInstance().release();
        if (frameRecorder != null) {
            frameRecorder.release();
            frameRecorder = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    public void stopPreview() {
        queueEvent(GLViewRunnable.create(this));
    }

    /**
     * GL thread.
     */
    void stopCameraPreview() {
        CameraController.getInstance().stopPreview();
    }

    /**
     * Frees the camera and the renderer on the GL thread; the listener hears when that is done.
     */
    public void release(SurfaceFrameListener listener) {
        queueEvent(SurfaceCaptureTask.create(this, listener));
    }

    /**
     * GL thread.
     */
    void doCaptureFrameListener(SurfaceFrameListener listener) {
        doCameraDestroy();
        if (listener != null) {
            listener.onReleased();
        }
    }

    /**
     * Nothing takes pictures.
     */
    void updateBitmap(Bitmap bitmap, PictureCallback callback, boolean mirror) {
    }
}
