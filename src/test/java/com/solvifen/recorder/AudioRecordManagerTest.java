package com.solvifen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.audio.source.AudioSourceManager;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.record.R;
import com.torbelio.record.RecordManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordManagerTest {

    /**
     * Static flags survive between tests. Clearing them ends any reader loop still running and
     * puts the next test back on the phone's mic.
     */
    @After
    public void endTheReaderLoop() {
        AbsRecorderManager.recording = false;
        SWRecordService.deviceName = "";
        AudioSourceManager.getInstance().selectDevice("");
    }

    /** The mic's PCM, after the 3-2-1 countdown, ends up in an AAC file that decodes back to it. */
    @Test
    public void recordsTheMicIntoAnAacFileAfterTheCountdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test calls RecordManager.init before creating a manager.
        RecordManager.init(app, "app", "code");
        byte[] input = Pcm.tone(44100);
        AtomicBoolean began = new AtomicBoolean();
        AtomicInteger fed = new AtomicInteger();
        // The mic gives silence until the take has begun, then the tone, then silence again.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Every read is first zero-filled, so any read before the take begins, or after
                // the tone runs out, is silence.
                java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
                if (began.get()) {
                    // getAndAdd hands each read its start offset in the tone. With 4096-byte
                    // reads, the first copies input[0, 4096) and the next input[4096, 8192). The
                    // last copy is cut to what remains.
                    int from = fed.getAndAdd(size);
                    if (from < input.length) {
                        System.arraycopy(input, from, buffer, offset, Math.min(size, input.length - from));
                    }
                }
                return size;
            }
        });
        AtomicBoolean stopped = new AtomicBoolean();
        // A one-element array lets the callback store the path. The path is taken in
        // onRecordStarted, while the take runs.
        String[] path = new String[1];
        AudioRecordManager manager = new AudioRecordManager();
        manager.initWithView(app, new RecordCallback() {
            @Override public void onSurfaceReady(boolean ready) { }
            @Override public void onRecordStarted(boolean started) {
                path[0] = manager.getFilePath();
                began.set(started);
            }
            @Override public void onRecordStopped(boolean keepFile) { stopped.set(true); }
        }, new AudioWave(app));

        assertTrue(manager.startRecording(false));
        // The wait lasts until the whole tone plus 8192 bytes of trailing silence have been fed,
        // so the tone is fully in the take before stop.
        Pcm.await(() -> fed.get() > input.length + 8192, 15000);
        manager.stop();
        // The file is only read once the source manager has stopped recording.
        Pcm.await(() -> !AudioSourceManager.getInstance().isRecording(), 5000);

        assertTrue(stopped.get());
        File file = new File(path[0]);
        assertTrue(file.getName().endsWith(".aac"));
        // After stop, the total time is back to 0.
        assertEquals(0, manager.getTotalTime());
        // The decoded AAC must match the fed tone with more than 20 dB SNR.
        assertTrue("SNR too low", Pcm.snrDb(input, Pcm.decodeAac(file)) > 20);
    }

    /** The chosen backing track plays from the end of the countdown until the take stops. */
    @Test
    public void playsTheChosenBackingTrackDuringTheTake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordManager.init(app, "app", "code");
        // The backing track is the tone itself, encoded to an AAC file.
        File track = Pcm.encodeAac(app, Pcm.tone(44100));
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every MediaPlayer created from here on has its shadow collected, in order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AtomicBoolean began = new AtomicBoolean();
        AudioRecordManager manager = new AudioRecordManager();
        manager.initWithView(app, new RecordCallback() {
            @Override public void onSurfaceReady(boolean ready) { }
            @Override public void onRecordStarted(boolean started) { began.set(started); }
            @Override public void onRecordStopped(boolean keepFile) { }
        }, new AudioWave(app));
        manager.setBackingTrack(track.getPath());

        assertTrue(manager.startRecording(false));
        // Right after startRecording no player exists yet; the track waits for the countdown to
        // end.
        assertTrue(players.isEmpty());
        // The track starts right after the take is reported as begun.
        Pcm.await(() -> began.get() && !players.isEmpty()
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED, 5000);
        ShadowMediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(track.getPath()), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        manager.stop();
        // The player is already in END as soon as stop returns, so it is released synchronously.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        Pcm.await(() -> !AudioSourceManager.getInstance().isRecording(), 5000);
    }

    /** From the Bluetooth microphone, through RemoteAudioSource, the take after the countdown. */
    @Test
    public void recordsTheBluetoothMicrophoneAfterTheCountdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordManager.init(app, "app", "code");
        SwissSdk.initWithAuth(app, "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        byte[] tone = Pcm.tone(44100);
        // The buffer is zero-filled, so only the tail copied in below holds the tone.
        byte[] sung = new byte[4 * 44100 * 4 + tone.length]; // 4 s of silence outlast the countdown
        System.arraycopy(tone, 0, sung, sung.length - tone.length, tone.length);
        mic.sing(Pcm.wav(sung));
        // The service is created and started before the mic connects, so it is the one that picks
        // up the device.
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        mic.connect();
        for (int i = 0; i < 500 && !"AudioWow".equals(SWRecordService.deviceName); i++) StandInMicrophone.pass(10);
        String[] path = new String[1];
        AudioRecordManager manager = new AudioRecordManager();
        manager.initWithView(app, new RecordCallback() {
            @Override public void onSurfaceReady(boolean ready) { }
            @Override public void onRecordStarted(boolean started) { path[0] = manager.getFilePath(); }
            @Override public void onRecordStopped(boolean keepFile) { }
        }, new AudioWave(app));

        assertTrue(manager.startRecording(false));
        StandInMicrophone.pass(6000);
        manager.stop();
        Pcm.await(() -> !AudioSourceManager.getInstance().isRecording(), 5000);
        mic.close();

        // "3D" is the sound mode the manager reports for this take.
        assertEquals("3D", manager.getSoundMode());
        assertTrue("SNR too low", Pcm.snrDb(tone, Pcm.decodeAac(new File(path[0]))) > 20);
    }

    /** A mic read that throws or fails mid-take still ends the take: stop reported, file closed, mic stopped. */
    @Test
    public void aFailingMicReadEndsTheTake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordManager.init(app, "app", "code");
        // The value 0 is a flag meaning the read throws IllegalStateException; ERROR_DEAD_OBJECT
        // is returned as a failed read. Both must end the take.
        for (int error : new int[] {0, AudioRecord.ERROR_DEAD_OBJECT}) {
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                    if (error == 0) throw new IllegalStateException("mic gone");
                    return error;
                }
            });
            AtomicBoolean stopped = new AtomicBoolean();
            AudioRecordManager manager = new AudioRecordManager();
            manager.initWithView(app, new RecordCallback() {
                @Override public void onSurfaceReady(boolean ready) { }
                @Override public void onRecordStarted(boolean started) { }
                @Override public void onRecordStopped(boolean keepFile) { stopped.set(true); }
            }, new AudioWave(app));

            assertTrue(manager.startRecording(false));
            // The wait is for both the stop callback and the source manager to stop, since either
            // may come first.
            Pcm.await(() -> stopped.get() && !AudioSourceManager.getInstance().isRecording(), 5000);
            assertFalse(manager.isRecording());
        }
    }

    /** A file that cannot be created refuses the take with a toast, before the mic is opened. */
    @Test
    public void refusesTheTakeWhenTheFileCannotBeCreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecordManager.init(app, "app", "code");
        // The audio directory is replaced by a plain file of the same name, so no recording file
        // can be created inside it.
        File audioDir = new File(StoragePaths.AUDIO_DIR);
        deleteTree(audioDir);
        audioDir.getParentFile().mkdirs();
        assertTrue(audioDir.createNewFile());
        AudioRecordManager manager = new AudioRecordManager();
        // A null callback works here because the take is refused before any callback would be
        // called.
        manager.initWithView(app, null, new AudioWave(app));

        assertFalse(manager.startRecording(false));
        // The toast is posted to the main looper, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.str_file_init_fail_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(AudioSourceManager.getInstance().isRecording());
        // Deleting the plain file lets later tests create the directory again.
        assertTrue(audioDir.delete());
    }

    /**
     * Deletes depth-first. listFiles returns null for a plain or missing file, so those are
     * deleted directly. Failed deletes are ignored.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
