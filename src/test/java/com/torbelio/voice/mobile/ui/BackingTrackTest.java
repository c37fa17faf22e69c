/*
 * Walks the backing-track path end to end. From the main screen it opens the works screen, then
 * the music screen, then the system content picker, and each finished screen's result is handed
 * back to the screen that started it. A stubbed cursor resolves the picked content URI to an
 * encoded AAC file. Once the track shows on the main screen, a take must create exactly one
 * MediaPlayer on that file, start it, and end it when the take stops. After the track is cleared,
 * another take runs with no new player.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.solvifen.testing.Pcm;
import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A track picked through works, add music, local file, plays during the take and can be cleared. */
@RunWith(RobolectricTestRunner.class)
public class BackingTrackTest {

    @Test
    public void thePickedTrackPlaysDuringTheTakeUntilItIsCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        File track = Pcm.encodeAac(app, Pcm.tone(44100 * 3));
        // Collects the shadow of each MediaPlayer created after the listener is set at the take,
        // so its size counts the players made for takes.
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        StandInMicrophone mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.sing(Pcm.wav(Pcm.tone(44100 * 10)));
        Robolectric.buildService(SWRecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        mic.connect();
        // Waits up to 500 steps of 10 for the service to report the microphone's name.
        for (int i = 0; i < 500 && !"AudioWow".equals(SWRecordService.deviceName); i++) StandInMicrophone.pass(10);

        record.findViewById(R.id.fl_record_top_files).performClick();
        // Each hop is an activity started for result; its intent builds the next screen and later
        // routes the result back.
        ShadowActivity.IntentForResult toWorks = shadowOf(record).getNextStartedActivityForResult();
        ActWorks works = Robolectric.buildActivity(ActWorks.class, toWorks.intent).setup().get();
        works.findViewById(R.id.pll_right).performClick();
        ShadowActivity.IntentForResult toMusic = shadowOf(works).getNextStartedActivityForResult();
        ActSelectMusic music = Robolectric.buildActivity(ActSelectMusic.class, toMusic.intent).setup().get();
        music.findViewById(R.id.ll_local).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(music).getNextStartedActivityForResult();
        // The local-file choice must open the system picker through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, toPicker.intent.getAction());
        // The system picker hands back a media store row, whose file the media store knows.
        Uri picked = Uri.parse("content://media/external/audio/media/7");
        // The stub answers any query on the picked URI with one row, where any column name maps to
        // index 0 and every string is the track's path, so any column lookup finds the file.
        shadowOf(music.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return track.getPath(); }
            @Override public void close() { }
        });
        // Delivering the picker's result makes the music screen finish with a result of its own.
        shadowOf(music).receiveResult(toPicker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(music.isFinishing());
        // The music screen's result code and intent are passed by hand to the works screen, and
        // the works screen's result goes to the main screen at the next step.
        shadowOf(works).receiveResult(toMusic.intent, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        // Leaving the works screen by its back control sets the result the main screen receives.
        works.findViewById(R.id.pll_back).performClick();
        shadowOf(record).receiveResult(toWorks.intent, shadowOf(works).getResultCode(), shadowOf(works).getResultIntent());
        assertTrue(record.findViewById(R.id.ll_music_info).isShown());
        assertEquals(track.getName(), ((TextView) record.findViewById(R.id.tv_music_info)).getText().toString());

        // Registered only now, so nothing created while choosing the track is counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        record.findViewById(R.id.fl_record).performClick();
        // Polls up to 50 steps of 100 ms for the first player, then waits 500 ms more so a second
        // player would also show.
        for (int i = 0; i < 50 && players.isEmpty(); i++) StandInMicrophone.pass(100); // the countdown
        StandInMicrophone.pass(500);
        assertEquals(1, players.size());
        // The one player must play the chosen file and already be started.
        assertEquals(DataSource.toDataSource(track.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A second click ends the take; its player reaches END, while the track info stays for the
        // next take.
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(1000);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(record.findViewById(R.id.ll_music_info).isShown());

        // Clearing hides the track info; the next take then records with the count still at 1, so
        // no player was made for it.
        record.findViewById(R.id.iv_delete_music).performClick();
        assertFalse(record.findViewById(R.id.ll_music_info).isShown());
        record.findViewById(R.id.fl_record).performClick();
        StandInMicrophone.pass(4000);
        assertTrue(record.isRecording());
        assertEquals(1, players.size());
        mic.close();
    }
}
