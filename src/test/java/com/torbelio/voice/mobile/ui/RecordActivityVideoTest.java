/*
 * Checks the video page of the main screen through Robolectric: the slide to the camera preview,
 * the filter that each further swipe picks and that pausing saves, the swap to the front camera, a
 * full take with its naming dialog and player, and a take cut short by leaving the app. Before
 * each test the shadows get a back and a front camera and a phone mic that feeds bytes in real
 * time, the screen is opened and the GL surface is made by hand. The helper record drives the
 * countdown and the frames; onGlThread blocks until the preview's GL thread has run its work.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.support.DeviceStateHelper;
import com.xiaomi.maiba.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Video on the main screen: the video page, its filters and camera swap, a take with the phone mic, and a take cut by leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordActivityVideoTest {
    /**
     * Drives the screen's lifecycle; closeTheScreen pauses, stops and destroys it after each test.
     */
    private ActivityController<RecordActivity> screen;
    private RecordActivity activity;
    private CameraRecordGLSurfaceView preview;

    @Before
    public void openTheMainScreen() throws Exception {
        // Camera ids equal the facing constants, 0 for back and 1 for front, which is why the swap
        // test expects id 1.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // the phone mic, in real time
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The mic delivers 176 bytes per ms, 176,400 bytes a second: a 3,528-byte read
                // sleeps 20 ms, and a read under 176 bytes does not sleep.
                pause(size / 176);
                return size;
            }
        });
        ShadowChoreographer.setPaused(true); // animations take only the time the test lets pass
        StartApp.install(RuntimeEnvironment.getApplication());
        screen = Robolectric.buildActivity(RecordActivity.class).setup();
        activity = screen.get();
        preview = activity.findViewById(R.id.gl_surface_view);
        surfaceCreated();
        // Lets the audio page's opening animation finish before any test swipes.
        StandInMicrophone.pass(2000); // the opening shake of the audio page
    }

    @After
    public void closeTheScreen() {
        screen.pause().stop().destroy();
    }

    @Test
    public void swipingLeftShowsTheCameraPreviewWithTheModeHint() throws Exception {
        swipeLeft();
        StandInMicrophone.pass(600); // the slide

        // The audio page has slid left by the root's full width, so it is wholly off screen.
        assertEquals(-activity.findViewById(R.id.ll_root).getWidth(), activity.findViewById(R.id.fl_audio).getTranslationX(), 0);
        assertTrue(activity.findViewById(R.id.fl_record_top_swap).isShown());
        List<String> hint = drawnTexts(preview);
        assertTrue(hint.containsAll(List.of("Mode:", "Standard")));
        assertTrue(String.join("", hint).contains("Records what the rear camera sees."));
        int[] preview = new int[2], buttons = new int[2];
        this.preview.getLocationInWindow(preview);
        activity.findViewById(R.id.iv_record_animal).getLocationInWindow(buttons);
        // The preview's bottom edge in the window must not be below the top of the record buttons.
        assertTrue("the hint at the preview's foot clears the buttons", preview[1] + this.preview.getHeight() <= buttons[1]);
    }

    @Test
    public void eachFurtherSwipeChangesTheFilterAndPausingSavesIt() throws Exception {
        swipeLeft();
        // The first swipe only opens the video page, showing the unfiltered entry.
        assertEquals("Original", text(R.id.tv_filter_index));
        swipeLeft();

        assertTrue(activity.findViewById(R.id.ll_fillter).isShown());
        assertEquals("M10", text(R.id.tv_filter_index));
        assertEquals("Pink", text(R.id.tv_filter_name));
        screen.pause();
        // Pausing stores the chosen filter's index: M10 Pink is index 1.
        assertEquals(1, DeviceStateHelper.getCameraFilter());
        screen.resume();
    }

    @Test
    public void theSwapButtonOpensTheFrontCamera() throws Exception {
        swipeLeft();
        activity.findViewById(R.id.fl_record_top_swap).performClick();
        // The camera reopens on the GL thread, so the check waits for that thread.
        onGlThread(() -> { });

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(drawnTexts(preview).contains("Selfie"));
    }

    @Test
    public void theRecordButtonCountsDownAndStopsToAVideoWorkThenItsNameThenThePlayer() throws Exception {
        swipeLeft();
        String path = record(2000);
        // Gives the retriever a frame at 2,000 ms of the take, the frame the thumbnail is made
        // from.
        ShadowMediaMetadataRetriever.addFrame(path, 2000, Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Snapshot of live threads, so that threads started by the stop, among them the
        // thumbnail's writer, can be told apart and joined.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        activity.findViewById(R.id.fl_record).performClick();
        onGlThread(() -> { });
        File thumbnail = new File(StoragePaths.IMAGE_DIR, new File(path).getName().replace(".mp4", ".jpg"));
        // Up to 300 × 10 ms, 3 s, for the naming dialog to appear.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() == null; i++) StandInMicrophone.pass(10);
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!running.contains(t)) t.join(5000); // the thumbnail's writer

        // 2 s of mic at 176,400 bytes a second gives at least 352,800 bytes.
        assertTrue(new File(path).length() >= 2 * 176400);
        assertTrue(thumbnail.length() > 0);
        Dialog name = ShadowDialog.getLatestDialog();
        TextView nameField = name.findViewById(R.id.et_message);
        // The name field starts as the file's name without ".mp4".
        assertEquals(new File(path).getName().replace(".mp4", ""), nameField.getText().toString());
        nameField.setText("Sunday take");
        name.findViewById(R.id.confirm_btn).performClick();
        StandInMicrophone.pass(100);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActVideoPlayer.class.getName(), player.getComponent().getClassName());
        File work = new File(((LocalAudioBean) player.getSerializableExtra("key_obj")).getFilePath());
        // Confirming renames the take to the typed name and hands that path to the player.
        assertEquals(new File(StoragePaths.VIDEO_DIR, "Sunday take.mp4").getCanonicalPath(), work.getCanonicalPath());
        assertTrue(work.exists() && new File(StoragePaths.IMAGE_DIR, "Sunday take.jpg").exists());
    }

    @Test
    public void aTakeCutByLeavingTheAppIsReportedOnReturn() throws Exception {
        swipeLeft();
        String path = record(1000);

        // Leaving the app mid-take, then coming back.
        screen.pause().stop();
        screen.restart().start().resume();
        // Coming back needs the GL surface calls again, since the host makes none.
        surfaceCreated();
        StandInMicrophone.pass(100);

        assertTrue(new File(path).length() > 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        // The dialog on return starts with this prefix; the text after it is not checked.
        assertTrue(message.getText().toString().startsWith("Video recording was interrupted at "));
    }

    /** Taps record, lets the countdown draw 3, 2, 1, and records ms of camera frames; returns the take's file. */
    private String record(long ms) throws Exception {
        // Files present before the tap, so that the new take can be found by difference.
        List<File> before = takes();
        activity.findViewById(R.id.fl_record).performClick();
        onGlThread(() -> { });
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            // The countdown must still be running on each of the 4 draws of 800 ms, and must be
            // over after them.
            assertTrue(CameraRecordGLSurfaceView.countdownActive);
            window.draw(canvas);
            StandInMicrophone.pass(800);
        }
        assertTrue(!CameraRecordGLSurfaceView.countdownActive && activity.isRecording());
        // One preview frame every 40 ms: 2,000 ms gives 50 frames.
        for (long t = 0; t < ms; t += 40) {
            onGlThread(() -> preview.onDrawFrame(null));
            StandInMicrophone.pass(40);
        }
        List<File> after = takes();
        // Only the file the take created is left; exactly one is required.
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0).getPath();
    }

    private static List<File> takes() {
        File[] files = new File(StoragePaths.VIDEO_DIR).listFiles();
        // listFiles gives null when the folder is missing; the list is a mutable copy because the
        // caller removes from it.
        return files == null ? new ArrayList<>() : new ArrayList<>(List.of(files));
    }

    private void swipeLeft() throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down at 280, a move to 160 and up at 40 over 200 ms: a 240-pixel swipe to the left.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 160, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 40, 300, 0));
        StandInMicrophone.pass(10);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Only this drawText overload is recorded; text drawn through the other overloads is not
        // collected.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    /** The host makes no GL surface: the test makes the surface's calls on the preview's GL thread. */
    private void surfaceCreated() throws InterruptedException {
        onGlThread(() -> {
            preview.onSurfaceCreated(null, null);
            preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight());
        });
        // Gives the preview 200 ms to act on its new surface.
        StandInMicrophone.pass(200);
    }

    private void onGlThread(Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        preview.queueEvent(() -> { work.run(); done.countDown(); });
        // Fails the test if the GL thread hasn't run the work within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private static void pause(long ms) {
        // The interrupt flag is set again, so that an interrupt during the sleep is not lost.
        try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }
}
