/*
 * Wraps a single shared Android MediaPlayer in a lazily created singleton and relays its events to
 * optional callbacks. openSource requests music audio focus and builds a player. It wires the
 * handler fields below as that player's listeners and starts async preparation. Calling it again
 * while a player exists replays the cached prepared and buffering state instead. The handlers
 * cache the duration and buffer percent, and while enabled is false they drop most events, so
 * callers must setEnabled(true) first. release and stopPlayback clear the caches and discard the
 * player, after which the query methods return their defaults.
 */
package com.torbelio.library.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class PlaybackController {
    private MediaPlayer mediaPlayer;
    private static PlaybackController instance;
    /**
     * Last percent seen by bufferingUpdateHandler, stored only when a BufferingCallback is set;
     * reset to 0 whenever a player is opened or released.
     */
    private int bufferPercent;
    /**
     * Defaults to false, so the handlers forward nothing until setEnabled(true), except
     * completionListener, which fires regardless.
     */
    private boolean enabled;
    /**
     * Zero until preparedHandler stores the player's duration; dispatchCachedState treats a
     * nonzero value as proof that preparation finished.
     */
    private int duration;
    private BufferingCallback bufferingCallback;
    private InfoCallback infoCallback;
    private ErrorCallback errorCallback;
    private CompletionCallback completionCallback;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private VideoSizeCallback videoSizeCallback;
    private PreparedCallback preparedCallback;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    /**
     * Zero means no session id is held, so the next player's own id is recorded instead of an old
     * one being applied.
     */
    private int audioSessionId;

    private PlaybackController() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Synchronized so two threads making the first call cannot build two controllers.
     */
    public synchronized static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public void openSource(Context context, Uri uri) {
        if (mediaPlayer == null) {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // With a null listener, later focus changes are not reported to this class.
            manager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            try {
                mediaPlayer = new MediaPlayer();
                if (audioSessionId != 0) {
                    mediaPlayer.setAudioSessionId(audioSessionId);
                } else {
                    audioSessionId = mediaPlayer.getAudioSessionId();
                }

                // Caches are cleared before any listener is attached, so no stale duration or
                // percent leaks from a previous source.
                duration = 0;
                bufferPercent = 0;
                mediaPlayer.setOnPreparedListener(preparedHandler);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
                mediaPlayer.setOnCompletionListener(completionHandler);
                mediaPlayer.setOnErrorListener(errorHandler);
                mediaPlayer.setOnInfoListener(infoHandler);
                mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateHandler);
                // Listeners are set before prepareAsync, so the prepared event cannot be missed.
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setScreenOnWhilePlaying(false);
                // Returns at once; preparedHandler later receives the prepared player and stores
                // its duration.
                mediaPlayer.prepareAsync();
            } catch (Exception ex) {
                // Any setup failure is reported as MEDIA_ERROR_UNKNOWN. The broken player is then
                // released, so the next openSource builds a new one.
                errorHandler.onError(PlaybackController.getInstance().getPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                release(true);
            }
        } else {
            // The uri is not loaded here; the existing player keeps its current source.
            dispatchCachedState();
        }
    }

    // Replays the prepared and buffering state to the callbacks for an existing player. Prepared is
    // replayed only once preparedHandler has stored the duration; until then it arrives by itself.
    public void dispatchCachedState() {
        if (mediaPlayer == null)
            return;
        if (preparedCallback != null && duration != 0) {
            preparedCallback.onPrepared(mediaPlayer);
        }
        if (bufferingCallback != null) {
            bufferingCallback.onBufferingUpdate(mediaPlayer, bufferPercent);
        }
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }

    public MediaPlayer getPlayer() {
        if (mediaPlayer != null) {
            return mediaPlayer;
        }
        return null;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            // Cached value: 0 before preparation completes, and -1 only when no player exists.
            return duration;
        }
        return -1;
    }

    public void start() {
        // The isPlaying guard makes repeated start calls harmless while playback is running.
        if(mediaPlayer != null && !isPlaying()){
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void release(boolean clean) {
        if (mediaPlayer != null) {
            duration = 0;
            bufferPercent = 0;
            audioSessionId = 0;
            // reset returns the player to idle before release frees its native resources.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            duration = 0;
            bufferPercent = 0;
            audioSessionId = 0;
            // reset, unlike stop, is allowed in every state, including idle and error.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The percent is cached only after forwarding, so with no BufferingCallback getBufferPercent
     * keeps its previous value.
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateHandler = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (!enabled)
                return;
            if (bufferingCallback != null) {
                bufferingCallback.onBufferingUpdate(mp, percent);
                bufferPercent = percent;
            }
        }
    };

    private MediaPlayer.OnInfoListener infoHandler = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (!enabled)
                return false;
            if (infoCallback != null) {
                infoCallback.onInfo(mp, what, extra);
            }
            // Buffering start/end events are always reported as handled
            boolean result = false;
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    result = true;
                    break;
                }
            }
            // When infoListener is set, the event counts as handled if either it or the buffering
            // check says so. For example, BUFFERING_END with a listener returning false still
            // yields true, while an unrelated what with a listener returning false yields false.
            if (infoListener != null) {
                if (!infoListener.onInfo(mp, what, extra)) {
                    if (!result)
                        return false;
                }
                return true;
            }
            return result;
        }
    };

    private MediaPlayer.OnErrorListener errorHandler = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Every path returns true. Under MediaPlayer's contract, this marks the error as
            // handled, so the completion listener is not also invoked.
            if (!enabled)
                return true;
            if (errorCallback != null) {
                errorCallback.onError(mp);
            }
            if (errorListener != null) {
                // The player can be null here when openSource reports a setup failure before the
                // field is set, so errorListener is skipped in that case.
                if (mp != null) {
                    if (errorListener.onError(mp, what, extra)) {
                        return true;
                    }
                }
            }
            return true;
        }
    };

    private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Runs before the enabled check, so this listener sees completion even while dispatch
            // is disabled.
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
            if (!enabled)
                return;
            if (completionCallback != null) {
                completionCallback.onCompletion(mp);
            }
        }
    };

    MediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (!enabled)
                return;
            if (videoSizeCallback != null) {
                videoSizeCallback.onVideoSizeChanged(mp);
            }
        }
    };

    MediaPlayer.OnPreparedListener preparedHandler = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Stored before the enabled check, so dispatchCachedState can still replay the
            // prepared event after events were dropped.
            duration = mp.getDuration();
            if (!enabled)
                return;
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (preparedCallback != null) {
                preparedCallback.onPrepared(mp);
            }
        }
    };

    public void setBufferingCallback(BufferingCallback callback) {
        this.bufferingCallback = callback;
    }

    public void setInfoCallback(InfoCallback callback) {
        this.infoCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    public void setCompletionCallback(CompletionCallback callback) {
        this.completionCallback = callback;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoSizeCallback(VideoSizeCallback callback) {
        videoSizeCallback = callback;
    }

    public void setPreparedCallback(PreparedCallback callback) {
        preparedCallback = callback;
    }

    public interface BufferingCallback {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface VideoSizeCallback {
        void onVideoSizeChanged(MediaPlayer mp);
    }

    public interface CompletionCallback {
        void onCompletion(MediaPlayer mp);
    }

    public interface PreparedCallback {
        void onPrepared(MediaPlayer mp);
    }

    /**
     * Receives only the player; the what and extra codes stop at errorHandler.
     */
    public interface ErrorCallback {
        void onError(MediaPlayer mp);
    }

    public interface InfoCallback {
        void onInfo(MediaPlayer mp, int what, int extra);
    }
}
