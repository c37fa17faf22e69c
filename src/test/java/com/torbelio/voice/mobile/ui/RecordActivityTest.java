/*
 * Exercises a take on the main screen with the phone's own mic. Robolectric's AudioRecord source
 * feeds it a looping sine, paced to real time. Each test starts from emptied audio and image
 * folders, and passUntil polls the on-screen timer. A take's file name ties its AAC audio in
 * AUDIO_DIR to its JPG thumbnail in IMAGE_DIR. The tests cover a full take that is renamed and
 * opened in the player with its one-time tip, a short take and one stopped in its countdown, and
 * leaving through back while recording.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvifen.alaya.audio.playback.StoragePaths;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Recording on the main screen with the phone's mic, and the rules of a take: the 5 s thumbnail, a stop before it, back while recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordActivityTest {
    /**
     * Four seconds of the sine, looped by the source for as long as the take reads.
     */
    private final byte[] sung = sine441(44100 * 4);
    private RecordActivity record;

    /** The app as its user left it after the first start; the phone's mic hears a 441 Hz sine, in real time. */
    @Before
    public void openTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        for (String dir : new String[]{StoragePaths.AUDIO_DIR, StoragePaths.IMAGE_DIR}) {
            File[] left = new File(dir).listFiles(); // the folders outlive a test
            for (int i = 0; left != null && i < left.length; i++) left[i].delete();
        }
        // A one-element array lets the anonymous source advance the count of bytes handed out, so
        // each read starts where the last one stopped.
        long[] heard = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Indexing modulo sung.length wraps the sine from its end to its start across
                // reads.
                for (int i = 0; i < size; i++) buffer[offset + i] = sung[(int) ((heard[0] + i) % sung.length)];
                heard[0] += size;
                try {
                    // 176400 bytes are one second of sung (44100 frames of 4 bytes), so each read
                    // sleeps as long as it plays; for example, 3528 bytes wait 20 ms.
                    Thread.sleep(size * 1000L / 176400);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the reading thread can
                    // still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Gives the screen a second to settle before each test acts.
        StandInMicrophone.pass(1000);
    }

    @Test
    public void recordsAWorkThatIsRenamedAndOpenedInThePlayer() throws Exception {
        record.findViewById(R.id.fl_record).performClick();
        passUntil("00:00:03"); // past the countdown
        assertTrue(record.findViewById(R.id.ll_record_time).isShown());
        // The folder was emptied in setup, so its only entry is this take.
        String taken = new File(StoragePaths.AUDIO_DIR).list()[0];
        File thumbnail = new File(StoragePaths.IMAGE_DIR, taken.replace(".aac", ".jpg"));
        // At 3 s there is no thumbnail yet; it must appear once the take has passed 6 s.
        assertFalse(thumbnail.exists());
        passUntil("00:00:06");
        StandInMicrophone.pass(1000);
        assertTrue("the wave is captured past 5 s", thumbnail.exists());

        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
        // Stopping resets the timer to zero.
        assertEquals("00:00:00", time());
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        assertEquals(taken.replace(".aac", ""), ((EditText) rename.findViewById(R.id.et_message)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_message)).setText("first song");
        // Confirming renames the audio and its thumbnail together, then opens the player on the
        // renamed work.
        rename.findViewById(R.id.confirm_btn).performClick();
        StandInMicrophone.pass(100);

        File work = new File(StoragePaths.AUDIO_DIR, "first song.aac");
        assertTrue(new File(StoragePaths.IMAGE_DIR, "first song.jpg").exists());
        assertTrue("SNR too low", Pcm.snrDb(sung, Pcm.decodeAac(work)) > 20);
        Intent player = shadowOf(record).getNextStartedActivity();
        assertEquals(ActAudioPlayer.class.getName(), player.getComponent().getClassName());
        // Both paths go through File, so they compare in the same form.
        assertEquals(work.getPath(), new File(((LocalAudioBean) player.getSerializableExtra("key_obj")).getFilePath()).getPath());

        // Back from the player, the first work shows its tip, once.
        View tip = record.findViewById(R.id.tv_tip_work);
        // Returning cancelled from the player shows the tip within 1 s and hides it by 3.5 s; the
        // second return does not show it again.
        shadowOf(record).receiveResult(player, Activity.RESULT_CANCELED, null);
        StandInMicrophone.pass(1000);
        assertTrue(tip.isShown());
        StandInMicrophone.pass(2500);
        assertFalse(tip.isShown());
        shadowOf(record).receiveResult(player, Activity.RESULT_CANCELED, null);
        StandInMicrophone.pass(1000);
        assertFalse(tip.isShown());
    }

    @Test
    public void aTakeStoppedBeforeFiveSecondsGetsItsThumbnailAtTheStop() throws Exception {
        record.findViewById(R.id.fl_record).performClick();
        passUntil("00:00:02");
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
        // Stopped at 2 s, the take gets its thumbnail at the stop.
        String taken = new File(StoragePaths.AUDIO_DIR).list()[0];
        File thumbnail = new File(StoragePaths.IMAGE_DIR, taken.replace(".aac", ".jpg"));
        assertTrue(thumbnail.exists());
        Dialog rename = ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        rename.findViewById(R.id.cancel_btn).performClick();

        // A take stopped in its countdown offers no work, nor takes the last one's thumbnail,
        // and the button starts the next take.
        long captured = thumbnail.lastModified();
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1200);
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
        // assertSame proves that the stop in the countdown opened no new dialog.
        assertSame(rename, ShadowDialog.getLatestDialog());
        assertEquals(captured, thumbnail.lastModified());
        // After that stop, one click starts a real take, and the next click ends it.
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
        assertTrue(record.isRecording());
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
    }

    @Test
    public void backWhileRecordingAsksAndStopsWithoutTheRenameDialog() throws Exception {
        record.findViewById(R.id.fl_record).performClick();
        passUntil("00:00:01");
        // Back while recording only asks; the take goes on until the dialog is confirmed.
        record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(record.isRecording());
        exit.findViewById(R.id.confirm_btn).performClick();
        StandInMicrophone.pass(1000);

        assertFalse(record.isRecording());
        // Confirming stops and keeps the take, but opens no rename dialog and leaves the screen
        // open; a second back then finishes it.
        assertSame(exit, ShadowDialog.getLatestDialog());
        assertFalse(record.isFinishing());
        assertEquals(1, new File(StoragePaths.AUDIO_DIR).list().length);
        record.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(record.isFinishing());
    }

    private void passUntil(String time) throws InterruptedException {
        // Polls up to 200 steps of 100 ms; zero-padded HH:MM:SS strings compare in time order, so
        // 00:00:09 sorts before 00:00:10.
        for (int i = 0; i < 200 && time().compareTo(time) < 0; i++) StandInMicrophone.pass(100);
    }

    private String time() {
        return ((TextView) record.findViewById(R.id.tv_record_titme)).getText().toString();
    }

    /** 441 Hz on both channels: its period of 100 frames lets a take starting anywhere line up with it. */
    private static byte[] sine441(int frames) {
        // Steps 2 bytes at a time; i / 4 is the frame, so both channels' 16-bit samples get the
        // same value, low byte first. Frame 25 is 441 × 25 / 44100 = 0.25 of a turn, which gives
        // cos = 0; the amplitude of 8000 fits in a short.
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < pcm.length; i += 2) {
            short value = (short) (8000 * Math.cos(2 * Math.PI * 441 * (i / 4) / 44100));
            pcm[i] = (byte) value;
            pcm[i + 1] = (byte) (value >> 8);
        }
        return pcm;
    }
}
