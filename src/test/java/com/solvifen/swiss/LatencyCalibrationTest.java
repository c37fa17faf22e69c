package com.solvifen.swiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.solvifen.swiss.audio.LatencyCalibrator;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.stub.StandInMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calibration plays its signal, hears it back through the microphone and reports the delay. */
@RunWith(RobolectricTestRunner.class)
public class LatencyCalibrationTest {

    @Test
    public void calibrationMeasuresTheMicrophonesDelay() throws Exception {
        StandInMicrophone mic = StandInMicrophone.connectedAndSynced();
        DeviceProxy proxy = DeviceProxy.getInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        final long[] delay = {Long.MIN_VALUE};
        proxy.startSession(activity, position -> delay[0] = position, 0);
        for (int i = 0; i < 3000 && delay[0] == Long.MIN_VALUE; i++) StandInMicrophone.pass(10);

        // The microphone hears the speaker latencyMs (100) later; the app's own pipeline adds a few ms.
        assertTrue("delay " + delay[0], Math.abs(delay[0] - mic.latencyMs) <= 30);
        // The run gives back the audio focus it took, so other audio plays on.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        LatencyCalibrator calibrator = new LatencyCalibrator(activity, null, DeviceProxy.getInstance(), position -> delay[0] = position, 0);

        // 250 ms, then a microphone that hears the signal only after each attempt's capture ends:
        // ten attempts without an echo are a failed run (-1), not a delay of 0 or the last result.
        int[] latencies = {250, 3000};
        for (int latency : latencies) {
            mic.latencyMs = latency;
            delay[0] = Long.MIN_VALUE;
            calibrator.startCalibration();
            calibrator.measureLatency();
            for (int i = 0; i < 4000 && delay[0] == Long.MIN_VALUE; i++) StandInMicrophone.pass(10);
            if (latency == 250) assertTrue("delay " + delay[0], Math.abs(delay[0] - 250) <= 30);
        }
        mic.close();
        assertEquals(-1, delay[0]);
    }
}
