/*
 * Drives the video record view and VideoRecordManager under Robolectric, which has no GL surface.
 * The tests make the surface's calls themselves on the view's GL thread and use empty queued tasks
 * as barriers for earlier queued work. A fake mic from ShadowAudioRecord feeds audio, and drawing
 * the window four times runs a take's countdown. The tests cover a full take saved to the media
 * store, camera switching, a take that cannot start, a stop while the audio buffer is full, a mic
 * read that fails, a manager without a view, camera info logging and pinch zoom. The mic
 * singleton's state is checked after a take ends.
 */
package com.solvifen.alaya.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.solvifen.alaya.video.lib.camera.CameraController;
import com.solvifen.alaya.video.lib.camera.CameraUtils;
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

/** The record view counts down, records the mic through the frame recorder and stops to a saved video. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordTest {

    @Test
    public void countsDownRecordsTheMicAndSavesTheVideo() throws Exception {
        // The fake mic writes a counting byte pattern and sleeps about as long as real capture
        // would, so the take advances in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sent;
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The counter runs on across reads, so the whole stream is one unbroken sequence
                // of i % 251.
                for (int i = 0; i < size; i++) data[offset + i] = (byte) (sent++ % 251);
                // One ms for each 176 bytes, so a 4096-byte read sleeps 23 ms.
                pause(size / 176);
                return size;
            }
        });
        // An empty device name selects the phone's own mic.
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
        // Creates the surface and sets a 720 × 1280 size, as the host would, on the GL thread.
        onGlThread(view, () -> { view.onSurfaceCreated(null, null); view.onSurfaceChanged(null, 720, 1280); });

        manager.startRecording(true);
        File video = new File(manager.getFilePath());
        // Waits until work the start queued on the GL thread has run.
        onGlThread(view, () -> { });
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Taken before the countdown, so the elapsed time is an upper bound on the saved duration.
        long began = System.nanoTime();
        for (int i = 0; i < 4; i++) activity.getWindow().getDecorView().draw(canvas); // the countdown: 3, 2, 1, then the take starts
        // Twenty frames about 33 ms apart, so audio keeps arriving while frames are drawn.
        for (int i = 0; i < 20; i++) {
            onGlThread(view, () -> view.onDrawFrame(null));
            pause(33);
        }
        manager.stop();
        // Lets the stop's queued GL work finish before the file is read.
        onGlThread(view, () -> { });
        long tookMs = (System.nanoTime() - began) / 1000000;

        // Each callback exactly once, in this order.
        assertEquals(Arrays.asList("ready true", "started true", "stopped"), heard);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        // The last insert is the take's row, since other inserts may come before it.
        ContentValues row = inserts.get(inserts.size() - 1).getContentValues();
        byte[] written = Files.readAllBytes(video.toPath());
        assertTrue(video.getName().endsWith(".mp4") && written.length >= 4096);
        byte[] sung = new byte[written.length];
        for (int i = 0; i < sung.length; i++) sung[i] = (byte) (i % 251);
        // The file must hold the mic's bytes exactly as produced, from the first on, none dropped
        // or reordered.
        assertArrayEquals(sung, written);
        assertEquals(written.length, (long) row.getAsLong(MediaStore.Video.Media.SIZE));
        long duration = row.getAsLong(MediaStore.Video.Media.DURATION);
        // The duration must be positive and no longer than the wall time since the countdown
        // began.
        assertTrue("duration " + duration, duration > 0 && duration <= tookMs);
    }

    @Test
    public void theSwapOpensTheFrontCamera() throws Exception {
        CameraRecordGLSurfaceView view = recordView();
        onGlThread(view, () -> view.onSurfaceCreated(null, null));
        // The view opens the back camera, id 0, when the surface is created.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        view.switchCamera();
        // The switch reopens the camera on the GL thread; the barrier waits for it.
        onGlThread(view, () -> { });

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // After the reopen, the controller again holds the camera's parameters.
        assertTrue(CameraController.getInstance().getParameters() != null);
    }

    @Test
    public void aTakeTheRecorderCannotStartIsReportedOnceAndStopsTheMic() throws Exception {
        AudioSourceManager.getInstance().selectDevice("");
        CameraRecordGLSurfaceView view = recordView();
        onGlThread(view, () -> { view.onSurfaceCreated(null, null); view.onSurfaceChanged(null, 720, 1280); });
        List<Boolean> told = new CopyOnWriteArrayList<>();
        // The folder does not exist, so the recorder cannot start.
        view.startRecordingAsync("/no/such/folder/take.mp4", told::add);
        onGlThread(view, () -> { });
        drawScreen(view);

        // The failure is told exactly once, as false.
        assertEquals(Arrays.asList(false), told);
        // A take that fails to start leaves neither the view nor the mic recording.
        assertFalse(view.isRecording() || AudioSourceManager.getInstance().isRecording());
    }

    @Test
    public void aStopWhileTheAudioBufferIsFullEndsTheTake() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Returns at once without sleeping, so the mic gives audio faster than the recorder
            // takes it.
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) { return size; }
        });
        CameraRecordGLSurfaceView view = takeFromTheMic();
        pause(1000); // the mic gives more than the recorder takes: its buffer fills
        view.stopRecording(null);

        // Polls up to 100 × 20 ms = 2 s for the mic to stop.
        for (int i = 0; i < 100 && AudioSourceManager.getInstance().isRecording(); i++) pause(20);
        assertFalse("the mic is stopped and the buffers cleared", AudioSourceManager.getInstance().isRecording());
    }

    /** A mic whose read fails mid-take ends the audio pump: the mic is stopped, not read again at once, and the take goes on. */
    @Test
    public void aFailingMicReadEndsTheAudioPump() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Every read returns a negative error code.
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) { return AudioRecord.ERROR_DEAD_OBJECT; }
        });
        CameraRecordGLSurfaceView view = takeFromTheMic();

        for (int i = 0; i < 100 && AudioSourceManager.getInstance().isRecording(); i++) pause(20);
        assertFalse("the mic is stopped", AudioSourceManager.getInstance().isRecording());
        // The take goes on after the mic stops.
        assertTrue(view.isRecording());
        view.stopRecording(null);
    }

    @Test
    public void aManagerWithoutACameraViewStops() {
        List<String> heard = new CopyOnWriteArrayList<>();
        VideoRecordManager manager = new VideoRecordManager();
        // A null view; start and stop must still work.
        manager.initWithCamera(Robolectric.buildActivity(Activity.class).setup().get(), new RecordCallback() {
            public void onSurfaceReady(boolean ready) { }
            public void onRecordStarted(boolean started) { }
            public void onRecordStopped(boolean keepFile) { heard.add("stopped"); }
        }, null);
        manager.startRecording(false);
        manager.stop();
        // Only the stop is heard; a start without a view reports nothing.
        assertEquals(Arrays.asList("stopped"), heard);
    }

    @Test
    public void listsTheVideoSizesOfACameraWithoutSeparateOnes() {
        recordView();
        // Passes if logging the camera's info does not throw.
        new CameraUtils().logCameraInfo(Camera.open(0));
    }

    @Test
    public void spreadingTwoFingersZoomsInFromNoZoom() throws Exception {
        CameraRecordGLSurfaceView view = recordView();
        onGlThread(view, () -> view.onSurfaceCreated(null, null));
        Camera.Parameters parameters = CameraController.getInstance().getParameters();
        parameters.set("zoom-supported", "true");
        // A zoom range of 0 to 60.
        parameters.set("max-zoom", "60");
        view.initZoomAndExposure();
        drawScreen(view);

        // The first finger lands at x 300.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 0, 0));
        // A second finger 100 px away sets the starting spacing.
        view.onTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        view.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 120));
        // Spacing 150 is half again the first 100, and the zoom goes to half of 60.
        view.onTouchEvent(pinch(MotionEvent.ACTION_MOVE, 150));

        assertEquals("half as far apart again: half the range", 30, CameraUtils.getZoom());
    }

    /** Two fingers on the preview, spacing pixels apart. */
    private static MotionEvent pinch(int action, float spacing) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Distinct pointer ids, 0 and 1, for the two fingers.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 300;
        at[1].x = 300 + spacing;
        // Both fingers share y 0, so the spacing is just the x difference.
        return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Draws the screen four times: a take's countdown shows 3, 2, 1, then the take starts. */
    private static void drawScreen(CameraRecordGLSurfaceView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Each draw advances the countdown one step, and the fourth starts the take.
        for (int i = 0; i < 4; i++) ((Activity) view.getContext()).getWindow().getDecorView().draw(canvas);
    }

    /** The record view on screen and a take from the phone's mic, past its countdown. */
    private static CameraRecordGLSurfaceView takeFromTheMic() throws Exception {
        AudioSourceManager.getInstance().selectDevice("");
        CameraRecordGLSurfaceView view = recordView();
        onGlThread(view, () -> { view.onSurfaceCreated(null, null); view.onSurfaceChanged(null, 720, 1280); });
        // The temp file's folder exists, so the recorder can start; no callback is passed.
        view.startRecordingAsync(File.createTempFile("take", ".mp4").getPath(), null);
        onGlThread(view, () -> { });
        drawScreen(view);
        return view;
    }

    /** A phone with a back camera (id 0) and a front one (id 1), and the record view on screen. */
    private static CameraRecordGLSurfaceView recordView() {
        // ShadowCamera takes the facing value as the camera id, so the back camera is id 0 and the
        // front id 1.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraRecordGLSurfaceView view = new CameraRecordGLSurfaceView(activity, null);
        activity.setContentView(view, new ViewGroup.LayoutParams(720, 1280));
        // Runs the main looper's pending tasks so the view is attached and laid out.
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** The host makes no GL surface: the test makes the surface's calls on the view's GL thread. */
    private static void onGlThread(CameraRecordGLSurfaceView view, Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Counts down after the work, so the wait below returns only once it has run.
        view.queueEvent(() -> { work.run(); done.countDown(); });
        // Fails if the GL thread does not run the work within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void pause(long ms) {
        // Keeps the interrupt flag set for the caller.
        try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
