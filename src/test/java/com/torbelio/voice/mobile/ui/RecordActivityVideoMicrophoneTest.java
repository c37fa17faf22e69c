package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A video take with the Bluetooth microphone connected: the video take's sound is what the microphone hears. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityVideoMicrophoneTest {

    @Test
    public void aVideoTakeRecordsTheBluetoothMicrophone() throws Exception {
        // Camera id 0, mounted at 90 degrees, is the only camera the shadow knows.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        SwissSdk.initWithAuth(app, "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        byte[] tone = Pcm.tone(44100);
        // 4 × 44100 × 4 = 705,600 zero bytes come before the tone, which is copied to the array's
        // tail, so the microphone plays the tone only after the countdown.
        byte[] sung = new byte[4 * 44100 * 4 + tone.length]; // 4 s of silence outlast the countdown
        System.arraycopy(tone, 0, sung, sung.length - tone.length, tone.length);
        mic.sing(Pcm.wav(sung));
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        mic.connect();
        // Waits up to 500 steps of 10 ms, 5 s of test time, for the service to report the device
        // name "AudioWow".
        for (int i = 0; i < 500 && !"AudioWow".equals(SWRecordService.deviceName); i++) StandInMicrophone.pass(10);
        RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
        CameraRecordGLSurfaceView preview = activity.findViewById(R.id.gl_surface_view);
        onGlThread(preview, () -> { preview.onSurfaceCreated(null, null); preview.onSurfaceChanged(null, preview.getWidth(), preview.getHeight()); });
        long t = SystemClock.uptimeMillis();
        // Pressed at x 280 and lifted at x 40 200 ms later: a leftward swipe.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 40, 300, 0));
        StandInMicrophone.pass(200);

        activity.findViewById(R.id.fl_record).performClick();
        // The GL thread runs queued tasks in order, so this empty task returns only after the work
        // the click queued there.
        onGlThread(preview, () -> { });
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Each pass draws the window so the countdown advances, then lets 800 ms pass: 4 × 800 =
        // 3,200 ms in all.
        for (int i = 0; i < 4; i++) { // the countdown
            window.draw(canvas);
            StandInMicrophone.pass(800);
        }
        StandInMicrophone.pass(3000);
        activity.findViewById(R.id.fl_record).performClick();
        onGlThread(preview, () -> { });
        StandInMicrophone.pass(200);
        mic.close();

        File[] takes = new File(StoragePaths.VIDEO_DIR).listFiles();
        assertEquals(1, takes.length);
        // The take's bytes must hold the tone more than 20 dB above the rest.
        assertTrue("SNR too low", Pcm.snrDb(tone, Files.readAllBytes(takes[0].toPath())) > 20);
    }

    private static void onGlThread(CameraRecordGLSurfaceView view, Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> { work.run(); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}
