/*
 * Drives the audio player end to end. A work is written to disk, the works list is opened, its top
 * row is tapped, and ActAudioPlayer is built from the intent the list started. The first test
 * connects a StandInMicrophone and checks play, pause, seek and share, and checks the mode frames
 * the microphone receives. The mode must be DEVOCAL_OPEN while the work plays and NORMAL_OPEN once
 * the screen is destroyed. The second test checks the more menu: back closes it with nothing done,
 * and rename moves the file and its thumbnail, plays the renamed file and returns it as the
 * result.
 */
package com.torbelio.voice.mobile.ui;

import static com.torbelio.voice.mobile.ui.Works.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.xiaomi.maiba.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** An audio work played from the works list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActAudioPlayerTest {

    @Before
    public void noWorksYet() {
        Works.none();
        ShadowAudioTrack.setMinBufferSize(8192); // as a phone's
    }

    @Test
    public void playsPausesSeeksAndSharesTheWorkWithTheMicrophoneDevocalWhilePlaying() throws Exception {
        SwissSdk.initWithAuth(RuntimeEnvironment.getApplication(), "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        File song = Works.audio("song", 8.5, 5);
        // The proxy is created before the microphone connects, so it is there when the connection
        // arrives.
        DeviceProxy.getInstance();
        mic.connect();
        // The player is opened only after the device name is known, so its devocal command has a
        // connected device to go to.
        Works.until(() -> "AudioWow".equals(DeviceProxy.getInstance().getDeviceInfo().getDeviceName())); // its version is known
        ActivityController<ActAudioPlayer> controller = open();
        ActAudioPlayer player = controller.get();
        View screen = player.getWindow().getDecorView();
        SeekBar bar = player.findViewById(R.id.sb_play);
        assertEquals("song", text(screen, R.id.tv_file_name));
        // Before playback the label shows the whole length, 00:00:08 for this 8.5 work; once
        // playback starts it changes, as the check below shows.
        assertEquals("00:00:08", text(screen, R.id.tv_duration));

        // A tap on the root view toggles playback; this first tap starts it.
        player.findViewById(R.id.ll_root).performClick();
        // Progress and the microphone command arrive on their own schedules, so the wait covers
        // both.
        Works.until(() -> bar.getProgress() > 100 && effect(mic) == EffectCommand.DEVOCAL_OPEN.getValue());
        assertEquals(EffectCommand.DEVOCAL_OPEN.getValue(), effect(mic));
        assertFalse(player.findViewById(R.id.iv_play).isShown());
        assertNotEquals("00:00:08", text(screen, R.id.tv_duration));

        // The second tap pauses playback; progress is read after 300 and must not move in the next
        // 500.
        player.findViewById(R.id.ll_root).performClick();
        StandInMicrophone.pass(300);
        int paused = bar.getProgress();
        StandInMicrophone.pass(500);
        assertEquals(paused, bar.getProgress());
        assertTrue(player.findViewById(R.id.iv_play).isShown());

        // A drag that starts and ends at 60% of the width acts as a tap there, which seeks while
        // paused to well past the paused point.
        Works.drag(bar, bar.getWidth() * 0.6f, bar.getHeight() / 2f, bar.getWidth() * 0.6f, bar.getHeight() / 2f);
        int seek = bar.getProgress();
        assertTrue(seek > paused + 100);
        // Playback resumes from the seek point, so progress must pass it.
        player.findViewById(R.id.ll_root).performClick();
        Works.until(() -> bar.getProgress() > seek);
        assertTrue(bar.getProgress() > seek);

        player.findViewById(R.id.fl_send).performClick();
        // The started activity is a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(song), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back, then the rest of the lifecycle through destroy; after that the microphone must
        // leave devocal.
        player.findViewById(R.id.fl_back).performClick();
        controller.pause().stop().destroy();
        Works.until(() -> effect(mic) != EffectCommand.DEVOCAL_OPEN.getValue());
        // The wait only shows the mode moved off devocal; this check pins it to NORMAL_OPEN rather
        // than -1, which would mean no frame was sent.
        assertEquals(EffectCommand.NORMAL_OPEN.getValue(), effect(mic));
        mic.close();
    }

    @Test
    public void theMoreMenuClosesOnBackWithNothingChosenAndRenamesTheFileAndItsThumbnail() throws Exception {
        File song = Works.audio("song", 2, 5);
        ActAudioPlayer player = open().get();

        // Both key down and key up are sent, as a real back press would send them.
        player.findViewById(R.id.fl_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isShowing());
        // Closing the menu with nothing chosen must leave the file untouched.
        assertTrue(song.exists());

        player.findViewById(R.id.fl_more).performClick();
        // The first menu item opens the rename input, filled with the current name without its
        // extension.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_first).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertEquals("song", ((EditText) input.findViewById(R.id.et_message)).getText().toString());
        File renamed = new File(song.getParent(), "duet.aac");
        ((EditText) input.findViewById(R.id.et_message)).setText("duet");
        input.findViewById(R.id.confirm_btn).performClick();
        // Lets the rename and the screen refresh run before the results are read.
        StandInMicrophone.pass(1100);

        assertEquals("duet", text(player.getWindow().getDecorView(), R.id.tv_file_name));
        assertFalse(song.exists() || new File(RecordFiles.getThumbPath(song.getPath())).exists());
        assertTrue(renamed.exists() && new File(RecordFiles.getThumbPath(renamed.getPath())).exists());
        SeekBar bar = player.findViewById(R.id.sb_play);
        player.findViewById(R.id.ll_root).performClick(); // plays the renamed file
        Works.until(() -> bar.getProgress() > 0);
        assertTrue(bar.getProgress() > 0);
        player.findViewById(R.id.fl_back).performClick();
        // The result carries the new path under key_obj and nothing under key_basic; the works
        // list reads it when the player closes.
        assertNull(shadowOf(player).getResultIntent().getStringExtra("key_basic"));
        assertEquals(renamed, new File(shadowOf(player).getResultIntent().getStringExtra("key_obj")));
    }

    /** The mode the microphone was last told (EFFECT_PARAM, reverb type entry). */
    private static int effect(StandInMicrophone mic) {
        // Takes the latest frame of type 0x11 the microphone received, or -1 if none was sent;
        // bytes 21 and 22 hold the value, high byte first.
        byte[] frame = mic.last(0x11);
        if (frame == null) return -1;
        return frame[21] << 8 | frame[22] & 0xff;
    }

    /** The works list's top row, tapped. */
    private static ActivityController<ActAudioPlayer> open() throws Exception {
        // Waits until the row after the header shows a duration beginning "00", so the list has
        // finished loading before the tap.
        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        ListView list = works.findViewById(R.id.splv_listview);
        Works.until(() -> list.getChildCount() > 1 && Works.text(list.getChildAt(1), R.id.tv_duration).startsWith("00"));
        // Child indices count header views, so the first work sits after them.
        View row = list.getChildAt(list.getHeaderViewsCount());
        Works.tap(list, list.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        // Returns the controller rather than the activity, so a caller can drive pause, stop and
        // destroy.
        return Robolectric.buildActivity(ActAudioPlayer.class, shadowOf(works).getNextStartedActivity()).setup();
    }
}
