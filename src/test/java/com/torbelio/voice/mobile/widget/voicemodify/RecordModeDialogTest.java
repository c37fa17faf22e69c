package com.torbelio.voice.mobile.widget.voicemodify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.stub.StartApp;
import com.torbelio.voice.mobile.ui.RecordActivity;
import com.torbelio.voice.mobile.widget.VerticalSeekBar;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's mode button, the four scenes of the connected model and a scene's detail. */
@RunWith(RobolectricTestRunner.class)
public class RecordModeDialogTest {
    private static final int MONITOR = 0x0e, ANS = 0x10, EFFECT = 0x11; // message types; EFFECT params: 1 reverb, 2 music, 5 mix, 0 scene

    /**
     * Read by sent; set by the test before the service starts.
     */
    private StandInMicrophone mic;

    @Test
    public void aSceneSendsItsParametersAndKeepsWhatItsDetailSets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        SwissSdk.initWithAuth(app, "machine", "token");
        mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.model = 0x31; // "Acme SOLO"
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // Opens the mode dialog while no microphone is connected.
        record.findViewById(R.id.ll_control_first).performClick();
        Dialog unconnected = ShadowDialog.getLatestDialog();
        assertFalse(unconnected.findViewById(R.id.ll_sence_fourth).isClickable()); // no microphone yet
        mic.connect();
        // Up to 500 × 10 ms, 5 s, for the service to get a device name, then 1.5 s more for the
        // first frames to be sent.
        for (int i = 0; i < 500 && SWRecordService.deviceName.isEmpty(); i++) StandInMicrophone.pass(10);
        StandInMicrophone.pass(1500);
        assertFalse(unconnected.isShowing()); // it showed the scenes of no microphone
        assertEquals(65, sent(0, EFFECT, 1)); // the first scene's reverb for this model, on connect
        assertEquals(60, sent(0, EFFECT, 2)); // and its system voice, the music in the microphone's mix

        record.findViewById(R.id.ll_control_first).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.str_sence_cantata), ((TextView) modes.findViewById(R.id.ll_sence_tv_fourth)).getText().toString());
        // Marks where the frames caused by the next click begin.
        int from = mic.received.size();
        modes.findViewById(R.id.ll_sence_fourth).performClick();
        StandInMicrophone.pass(100);
        assertTrue(modes.findViewById(R.id.ll_sence_fourth).isSelected());
        assertEquals(90, sent(from, MONITOR, 2));
        assertEquals(0, sent(from, EFFECT, 5)); // mix off
        assertEquals(8, sent(from, EFFECT, 0)); // CANTATA_CLOSE

        // A second click on the selected scene opens a second dialog, its detail.
        modes.findViewById(R.id.ll_sence_fourth).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertNotSame(modes, detail);
        from = mic.received.size();
        drag(detail, R.id.sb_monitor, 40);
        drag(detail, R.id.sb_reverbere, 3);
        drag(detail, R.id.sb_ans, 4);
        drag(detail, R.id.sb_music, 7);
        detail.findViewById(R.id.swb_mix).performClick();
        StandInMicrophone.pass(100);
        assertEquals(40, sent(from, MONITOR, 2));
        assertEquals(60, sent(from, EFFECT, 1));
        assertEquals(3, sent(from, ANS, 1));
        assertEquals(16, sent(from, EFFECT, 5)); // mix on
        // The music bar sets the phone's music stream volume, here to 7.
        assertEquals(7, volume());
        detail.dismiss();

        // Another scene, then this one again: what its detail set is sent and shown again.
        modes.findViewById(R.id.ll_sence_first).performClick();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        from = mic.received.size();
        // Choosing the fourth scene again sends the values its detail set.
        modes.findViewById(R.id.ll_sence_fourth).performClick();
        StandInMicrophone.pass(100);
        assertEquals(40, sent(from, MONITOR, 2));
        assertEquals(60, sent(from, EFFECT, 1));
        assertEquals(3, sent(from, ANS, 1));
        assertEquals(16, sent(from, EFFECT, 5));
        assertEquals(7, volume());
        // Reloads the scene from storage for this device, as the app does at the next start.
        RecordParamUtils.loadScene(SWRecordService.deviceName); // as at the next start
        modes.findViewById(R.id.ll_sence_fourth).performClick();
        detail = ShadowDialog.getLatestDialog();
        assertEquals(40, ((SeekBar) detail.findViewById(R.id.sb_monitor)).getProgress());
        assertEquals(3, ((SeekBar) detail.findViewById(R.id.sb_reverbere)).getProgress());
        assertEquals(4, ((SeekBar) detail.findViewById(R.id.sb_ans)).getProgress());
        assertTrue(((CompoundButton) detail.findViewById(R.id.swb_mix)).isChecked());
        mic.close();
    }

    /** The value of the last command of this type and param the microphone received from index from on. */
    private int sent(int from, int type, int param) {
        // -1 when no matching frame follows from; frames shorter than 23 bytes or without 'S' at
        // 11 are skipped; a later match replaces an earlier one, so the last one wins.
        int value = -1;
        for (byte[] f : mic.received.subList(from, mic.received.size())) {
            if (f.length >= 23 && f[11] == 'S' && u(f, 15) == type && u(f, 19) == param) value = u(f, 21);
        }
        return value;
    }

    private static int u(byte[] f, int at) {
        // Unsigned big-endian 16-bit value: bytes 0x00, 0x41 give 65.
        return (f[at] & 0xFF) << 8 | f[at + 1] & 0xFF;
    }

    private static int volume() {
        return ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /** The user drags the bar to progress and lets go. */
    private static void drag(Dialog dialog, int id, int progress) {
        SeekBar bar = dialog.findViewById(id);
        if (bar instanceof VerticalSeekBar) { // it reads its own touches, bottom to top
            // The bar reads its own touches from bottom to top: with height 500, max 100 and
            // progress 40, y = 500 × 60 / 100 = 300.
            float y = bar.getHeight() * (bar.getMax() - progress) / (float) bar.getMax();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
            }
            return;
        }
        // A plain bar is set directly, with the start and stop callbacks around it, so that the
        // code run on release sees the new progress.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }
}
