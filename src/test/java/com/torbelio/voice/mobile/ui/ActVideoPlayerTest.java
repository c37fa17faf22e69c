package com.torbelio.voice.mobile.ui;

import static com.torbelio.voice.mobile.ui.Works.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A video work played from the works list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActVideoPlayerTest {

    @Test
    public void playsPausesSeeksAndSharesTheVideoWithTheMicrophoneDevocalWhilePlaying() throws Exception {
        SwissSdk.initWithAuth(RuntimeEnvironment.getApplication(), "machine", "token");
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        File clip = Works.video("clip", 6, 5);
        DeviceProxy.getInstance();
        mic.connect();
        Works.until(() -> "AudioWow".equals(DeviceProxy.getInstance().getDeviceInfo().getDeviceName())); // its version is known
        ActWorks works = Robolectric.buildActivity(ActWorks.class).setup().get();
        ListView list = works.findViewById(R.id.splv_listview);
        // Waits until the row after the header shows a duration beginning "00", so the list has
        // loaded before the tap.
        Works.until(() -> list.getChildCount() > 1 && Works.text(list.getChildAt(1), R.id.tv_duration).startsWith("00"));
        // Child indices count header views, so the top work sits after them.
        View row = list.getChildAt(list.getHeaderViewsCount());
        Works.tap(list, list.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        ActivityController<ActVideoPlayer> controller = Robolectric.buildActivity(ActVideoPlayer.class, shadowOf(works).getNextStartedActivity()).setup();
        ActVideoPlayer player = controller.get();
        VideoView video = player.findViewById(R.id.videoView);
        shadowOf(video).setDuration(6000); // the phone's decoder has read the file
        // Lets the player pick up the duration before its labels are read.
        StandInMicrophone.pass(500);
        View screen = player.getWindow().getDecorView();
        SeekBar bar = player.findViewById(R.id.sb_play);
        assertEquals("clip", text(screen, R.id.tv_file_name));
        assertEquals("00:00:06", text(screen, R.id.tv_duration));
        assertEquals(clip.getPath(), shadowOf(video).getVideoPath());
        assertNotNull(((ImageView) player.findViewById(R.id.iv_cover)).getDrawable());

        player.findViewById(R.id.ll_root).performClick();
        Works.until(() -> effect(mic) == EffectCommand.DEVOCAL_OPEN.getValue());
        assertTrue(video.isPlaying());
        assertFalse(player.findViewById(R.id.iv_play).isShown());
        assertEquals(EffectCommand.DEVOCAL_OPEN.getValue(), effect(mic));

        // A drag that starts and ends at 75% of the width acts as a tap there, which seeks to that
        // point.
        Works.drag(bar, bar.getWidth() * 0.75f, bar.getHeight() / 2f, bar.getWidth() * 0.75f, bar.getHeight() / 2f);
        StandInMicrophone.pass(600);
        int at = video.getCurrentPosition();
        // The bar spans 2000 steps, so the position is 6000 × progress / 2000 within 10 ms; for
        // example, progress 1500 gives 4500 ms.
        assertEquals(6000 * bar.getProgress() / 2000, at, 10);
        assertTrue(at > 3000);
        // The label shows whole seconds remaining: at 4500 it is (6000 − 4500) / 1000 = 1, so
        // "00:00:01". Since at is over 3000, the remainder is always one digit.
        assertEquals("00:00:0" + (6000 - at) / 1000, text(screen, R.id.tv_duration));

        player.findViewById(R.id.ll_root).performClick();
        assertFalse(video.isPlaying());
        assertTrue(player.findViewById(R.id.iv_play).isShown());

        player.findViewById(R.id.fl_send).performClick();
        // The started activity is a chooser; the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(clip), send.getParcelableExtra(Intent.EXTRA_STREAM));

        player.findViewById(R.id.fl_back).performClick();
        controller.pause().stop().destroy();
        Works.until(() -> effect(mic) != EffectCommand.DEVOCAL_OPEN.getValue());
        // The wait only shows the mode moved off devocal; this check pins it to NORMAL_OPEN rather
        // than -1, which would mean no frame was sent.
        assertEquals(EffectCommand.NORMAL_OPEN.getValue(), effect(mic));
        mic.close();
    }

    /** The mode the microphone was last told (EFFECT_PARAM, reverb type entry). */
    private static int effect(StandInMicrophone mic) {
        // Takes the latest frame of type 0x11, or -1 if none was sent; bytes 21 and 22 hold the
        // value, high byte first.
        byte[] frame = mic.last(0x11);
        if (frame == null) return -1;
        return frame[21] << 8 | frame[22] & 0xff;
    }
}
