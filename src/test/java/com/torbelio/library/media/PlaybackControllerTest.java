/*
 * Covers when PlaybackController reports a player as prepared, and its stopPlayback after an
 * error. Setup registers a playable source of 3000 ms and a source whose opening throws. It also
 * makes any player call that is invalid in the player's current state fail the test. The
 * controller is a shared instance, so each test ends by releasing it and clearing the callback.
 */
package com.torbelio.library.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance gives one shared controller, which is why tearDown must release it and drop the
     * callback before the next test.
     */
    private final PlaybackController controller = PlaybackController.getInstance();
    private final Uri song = Uri.parse("file:///sdcard/song.mp3");
    private final Uri missing = Uri.parse("file:///sdcard/missing.mp3");

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Opening this source throws IOException, which puts its player in the failed case the
        // first test relies on.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, missing), new IOException("no such file"));
        // A call the player's state does not allow fails, as stop in the idle or error state
        // throws on a device.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        controller.setEnabled(true);
    }

    @After
    public void tearDown() {
        // Releases the shared player so the next test starts with none.
        controller.release(true);
        controller.setPreparedCallback(null);
    }

    /**
     * Prepared reaches the callback only for a prepared player: not for one whose
     * source failed to open, which the next source replaces, nor for one still preparing.
     */
    @Test
    public void onlyAPreparedPlayerIsReportedPrepared() {
        List<State> prepared = new ArrayList<>();
        // Records the player's state at the moment it is reported, so a report for a player that
        // is not prepared would show up as another state.
        controller.setPreparedCallback(mp -> prepared.add(shadowOf(mp).getState()));

        controller.openSource(app, missing);
        controller.openSource(app, song);
        // Preparation completes only when the main looper runs, so both opens happen before any
        // player can be prepared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(State.PREPARED), prepared);
        // The controller's player holds the song, so the failed player was replaced rather than
        // kept.
        assertEquals(DataSource.toDataSource(app, song), shadowOf(controller.getPlayer()).getDataSource());

        controller.release(true);
        prepared.clear();
        controller.openSource(app, song);
        // The second open replaces a player that is still preparing; only the replacing player is
        // reported, once.
        controller.openSource(app, song);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(State.PREPARED), prepared);
    }

    /** stopPlayback after a playback error releases the player. */
    @Test
    public void stopPlaybackAfterAnErrorReleasesThePlayer() {
        controller.openSource(app, song);
        shadowOf(Looper.getMainLooper()).idle();
        controller.start();
        // Puts the player in the error state; under ASSERT, stopPlayback passes only if it makes
        // no call that state rejects, and it must leave no player.
        shadowOf(controller.getPlayer()).invokeErrorListener(1, 0);

        controller.stopPlayback();
        assertNull(controller.getPlayer());
    }
}
