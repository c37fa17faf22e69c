package com.solvifen.alaya.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.solvifen.alaya.video.lib.camera.CameraController;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.recorder.RecordCallback;
import com.solvifen.recorder.VideoRecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J6: the record view counts down, records the mic through the frame recorder and stops to a saved video. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    @Test
    public void countsDownRecordsTheMicAndSavesTheVideo() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sent;
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (sent++ % 251);
                pause(size / 176);
                return size;
            }
        });
        AudioSourceManager.getInstance().selectDevice("");
        CameraRecordGLSurfaceView view = recordView();
        Activity activity = (Activity) view.getContext();
        List<String> heard = new CopyOnWriteArrayList<>();
        VideoRecordManager manager = new VideoRecordManager();
        manager.initWithCamera(activity, new RecordCallback() {
            public void onSurfaceReady(boolean ready) { heard.add("ready " + ready); }
            public void onRecordStarted(boolean started) { heard.add("started " + started); }
            public void onRecordStopped(boolean keepFile) { heard.add("stopped"); }
        }, view);
        onGlThread(view, () -> { view.onSurfaceCreated(null, null); view.onSurfaceChanged(null, 720, 1280); });

        manager.startRecording(true);
        File video = new File(manager.getFilePath());
        onGlThread(view, () -> { });
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        long began = System.nanoTime();
        for (int i = 0; i < 4; i++) activity.getWindow().getDecorView().draw(canvas); // the countdown: 3, 2, 1, then the take starts
        for (int i = 0; i < 20; i++) {
            onGlThread(view, () -> view.onDrawFrame(null));
            pause(33);
        }
        manager.stop();
        onGlThread(view, () -> { });
        long tookMs = (System.nanoTime() - began) / 1000000;

        assertEquals(Arrays.asList("ready true", "started true", "stopped"), heard);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        byte[] written = Files.readAllBytes(video.toPath());
        assertTrue(video.getName().endsWith(".mp4") && written.length >= 4096);
        byte[] sung = new byte[written.length];
        for (int i = 0; i < sung.length; i++) sung[i] = (byte) (i % 251);
        assertArrayEquals(sung, written);
        assertEquals(written.length, (long) row.getAsLong(MediaStore.Video.Media.SIZE));
        long duration = row.getAsLong(MediaStore.Video.Media.DURATION);
        assertTrue("duration " + duration, duration > 0 && duration <= tookMs);
    }

    @Test
    public void theSwapOpensTheFrontCamera() throws Exception {
        CameraRecordGLSurfaceView view = recordView();
        onGlThread(view, () -> view.onSurfaceCreated(null, null));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        view.switchCamera();
        onGlThread(view, () -> { });

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(CameraController.getInstance().getParameters() != null);
    }

    /** A phone with a back camera (id 0) and a front one (id 1), and the record view on screen. */
    private static CameraRecordGLSurfaceView recordView() {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = new CameraRecordGLSurfaceView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(720, 1280));
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** The host makes no GL surface: the test makes the surface's calls on the view's GL thread. */
    private static void onGlThread(CameraRecordGLSurfaceView view, Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> { work.run(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void pause(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
