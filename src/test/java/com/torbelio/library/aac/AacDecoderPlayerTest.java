/*
 * Plays raw PCM tracks, registered with ShadowMediaExtractor through AacDecoderTest.track, through
 * AacDecoderPlayer. A static AudioTrack listener captures every written byte together with its
 * track and format. The listener runs on the playback thread, so the played bytes are synchronized
 * and the lists are copy-on-write. playToTheEnd clears the captures, sets a progress listener,
 * starts the player and waits up to 5 s for onPassEnded(true). The AacDecoderTest.LateCodec shadow
 * makes the first output poll come back empty and makes stop after release throw.
 */
package com.torbelio.library.aac;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;

import com.solvifen.alaya.views.AudioWave;
import com.solvifen.testing.Pcm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AacDecoderTest.LateCodec.class)
public class AacDecoderPlayerTest {
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
    private final List<AudioFormat> formats = new CopyOnWriteArrayList<>();
    private final AtomicLong lastMs = new AtomicLong();

    @Before
    public void listen() {
        // The minimum buffer size is fixed so track creation under Robolectric gets a known size.
        ShadowAudioTrack.setMinBufferSize(8192);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
            }
            tracks.add(track);
            formats.add(format);
        });
    }

    private static String track(String name, int rate, int channels, int frames, int durationMs) {
        // The mime type is audio/raw with high bytes 0x10 and 0x20. frames counts 4-byte frames,
        // so the track holds frames × 4 bytes.
        String path = AacDecoderTest.track(name, "audio/raw", rate, channels, frames, 0x10, 0x20);
        // The duration is registered so a MediaPlayer lookup of the same path finds it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return path;
    }

    private byte[] playToTheEnd(AacDecoderPlayer player) throws Exception {
        synchronized (played) {
            // Clearing here means each call returns only its own playback.
            played.reset();
        }
        tracks.clear();
        formats.clear();
        AtomicBoolean finished = new AtomicBoolean();
        player.setProgressListener(new EncoderListener() {
            @Override public void onTimestamp(long ms) { lastMs.set(ms); }
            // The flag is set only when done is true, so await waits for a finished pass.
            @Override public void onPassEnded(boolean done) { finished.set(done); }
        });
        player.start();
        Pcm.await(finished::get, 5000);
        synchronized (played) {
            return played.toByteArray();
        }
    }

    /**
     * A 48 kHz mono file is played whole at its own rate and channel
     * count, and each playback releases its track, so a second one works the same.
     */
    @Test
    public void aMonoFileAt48kHzIsPlayedWholeAtItsRateAndEachPlaybackReleasesItsTrack() throws Exception {
        // 12000 stereo-sized frames are 24000 mono frames: 0.5 s at 48 kHz.
        String path = track("mono.raw", 48000, 1, 12000, 500);
        AacDecoderPlayer player = new AacDecoderPlayer(path, null);
        // The seek is checked only through the reported percent; each playback below still returns
        // all 48000 bytes.
        player.seekToPercent(25);
        assertEquals(25, player.getProgressPercent());
        for (int take = 0; take < 2; take++) {
            // 12000 × 4 = 48000 bytes, which is 24000 mono 16-bit samples.
            assertEquals(48000, playToTheEnd(player).length);
            AudioFormat format = formats.get(formats.size() - 1);
            assertEquals(48000, format.getSampleRate());
            assertEquals(1, format.getChannelCount());
            // The last timestamp equals the 500 ms registered for the file.
            assertEquals(500, lastMs.get());
            AudioTrack last = tracks.get(tracks.size() - 1);
            // An uninitialized state after playback shows the track was released; this wait
            // precedes the second take.
            Pcm.await(() -> last.getState() == AudioTrack.STATE_UNINITIALIZED, 2000);
        }
    }

    /** On API 21 the older buffer path plays the whole file too. */
    @Test
    public void onApi21TheWholeFileIsPlayed() throws Exception {
        String path = track("stereo.raw", 44100, 2, 4410, 100);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection and restored in the finally block, so other tests keep
        // the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            // 4410 frames × 4 bytes = 17640 bytes.
            assertEquals(4410 * 4, playToTheEnd(new AacDecoderPlayer(path, null)).length);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A file with no audio track ends the playback; the wave view is reset. */
    @Test
    public void aFileWithNoAudioTrackEndsThePlayback() throws Exception {
        // Only a MediaPlayer duration is registered for this path; no extractor track is added.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.raw").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));
        AtomicInteger resets = new AtomicInteger();
        AudioWave wave = new AudioWave(RuntimeEnvironment.getApplication()) {
            @Override
            public void reset() {
                super.reset();
                resets.incrementAndGet();
            }
        };
        new AacDecoderPlayer(path, wave).start();
        // Exactly one reset must arrive within 2 s.
        Pcm.await(() -> resets.get() == 1, 2000);
    }
}
