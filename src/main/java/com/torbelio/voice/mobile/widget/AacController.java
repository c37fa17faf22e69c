/*
 * A playback control bar for an AAC player: it inflates a play button, a centre play button, a
 * seek bar and a remaining-time label, and drives an AacPlayHelper from them. Position is kept as
 * a 0–100 percentage in progress, which feeds the seek bar, the player's seek and the
 * PlaybackCallback. Until setAacDecoderPlayer supplies a player, start only sends the devocal
 * command and returns. ProgressListener gets position and end-of-play events from the player and
 * refreshes the seek bar and label, posting label and button changes through ApiUtil.getHandler().
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.solvifen.alaya.audio.playback.AacPlayHelper;
import com.solvifen.alaya.audio.playback.PlayCallback;
import com.solvifen.swiss.util.Logger;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.EffectCommand;
import com.xiaomi.maiba.R;

import java.util.Formatter;
import java.util.Locale;

/**
 * 播放器控制器UI
 */
public class AacController extends FrameLayout implements View.OnClickListener {
    private static String TAG = "AacController";

    public static int modeNormal = 0;      //界面模式 - 正常播放模式
    public static int modeAlternate = 1;   //界面模式 - 播放控制按钮隐藏
    private int mode = modeNormal;;

    private View controllerView;
    private ImageButton playButton;
    private ImageButton playCenterButton;
    private SeekBar seekBar;
    private TextView durationText;

    private Context mContext;

    private long duration;
    private boolean playing = false;
    private int progress = 0;
    /**
     * While true, onProgress leaves the seek bar alone so player updates do not pull the thumb
     * away from the user's finger.
     */
    boolean isSeeking = false;

    private StringBuilder formatBuilder;
    private Formatter formatter;

    private PlayCallback progressListener;
    private PlaybackCallback playbackCallback;

    private AacPlayHelper decoderPlayer;

    public AacController(Context context) {
        this(context, null);
    }

    public AacController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // 时间日期 格式化辅助
        formatBuilder = new StringBuilder();
        // Shared by every formatTime call, so formatTime must clear formatBuilder before each use.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // 布局
        controllerView = LayoutInflater.from(mContext).inflate(R.layout.layout_umic_controller, this);
        playButton = ApiUtil.findViewIn(controllerView, R.id.ib_play);
        playCenterButton = ApiUtil.findViewIn(controllerView, R.id.ib_play_center);
        seekBar = ApiUtil.findViewIn(controllerView, R.id.seekbar);
        durationText = ApiUtil.findViewIn(controllerView, R.id.duration);

        playButton.setSelected(false);
        playCenterButton.setSelected(false);

        playButton.setOnClickListener(this);
        playCenterButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;

                // Seeks to the released position and restarts the player if it was playing.
                int progress = AacController.this.seekBar.getProgress();
                seekTo(progress);
                if (playing) {
                    start();
                }
                // Shows the time left after the new point, e.g. duration 200000 and progress 25
                // give 200000*75/100 = 150000, shown as 02:30.
                durationText.setText(formatTime(duration * (100 - progress) / 100));
            }
        });
    }

    /////////////////////////////// 控制器模式

    public void setMode(int mode) {
        this.mode = mode;
        updateModeViews();
    }

    private void updateModeViews() {
        // Only modeNormal shows the buttons; modeAlternate or any other value hides both.
        int vis = (mode ==modeNormal) ? View.VISIBLE : View.INVISIBLE;
        ApiUtil.setVisible(playButton, vis == View.VISIBLE);
        vis = (mode ==modeNormal) ? View.VISIBLE : View.INVISIBLE;
        ApiUtil.setVisible(playCenterButton, vis == View.VISIBLE);
    }

    /////////////////////////////// 视图控制

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_play:
                togglePlayback();
                break;
            case R.id.ib_play_center:
                togglePlayback();
                break;
        }
    }

    private boolean devocalOpened = false;
    private void reportDevocalOpen() {
        // The flag makes the DEVOCAL_OPEN command go out at most once per controller instance.
        if (!devocalOpened) {
            DeviceProxy.getInstance().sendEffectCommand(EffectCommand.DEVOCAL_OPEN);
            devocalOpened = true;
        }
    }

    private void togglePlayback() {
        if (!playing) {
            start();
        } else {
            stop();
        }
    }

    /////////////////////////////// 播放控制

    /**
     * 播放控制 - 开始播放
     */
    public void start() {
        Logger.e(TAG, "start");
        // Runs before the null check, so the devocal command is sent even when no player is set
        // yet.
        reportDevocalOpen();
        if (decoderPlayer == null) {
            return;
        }

        updatePlayState(true);

        // The callback is created and registered once, on the first start with a player present.
        if (progressListener == null) {
            progressListener = new ProgressListener();
            decoderPlayer.setPlayCallback(progressListener);
        }
        // Resumes from the saved percentage, which stop or onPlayEnd set or seekTo changed.
        seekBar.setProgress(progress);
        decoderPlayer.seekTo(progress);
        if (decoderPlayer != null) {
            decoderPlayer.start();
        }

        if (playbackCallback != null) {
            playbackCallback.start();
        }
    }

    /**
     * 播放控制 - 停止播放
     */
    public void stop() {
        Logger.e(TAG, "stop");
        updatePlayState(false);
        // Saves the current bar position so the next start resumes from it.
        progress = seekBar.getProgress();
        if (decoderPlayer != null) {
            decoderPlayer.stop();
        }
        if (playbackCallback != null) {
            playbackCallback.stop();
        }
    }

    /**
     * 播放控制 - 从哪开始播放
     */
    public void seekTo(int progress) {
        Logger.e(TAG, "seekTo: progress = " + progress);
        this.progress = progress;
        if (decoderPlayer != null) {
            decoderPlayer.seekTo(this.progress);
        }
        if (playbackCallback != null) {
            // Converts the percentage back to a time, e.g. duration 200000 and progress 25 give
            // 50000.
            playbackCallback.seekTo(duration * progress / 100);
        }
    }

    private void updatePlayState(boolean playing) {
        // The flag changes at once; the view changes are posted to the handler.
        this.playing = playing;
        ApiUtil.getHandler().post(() -> {
            // The centre button shows only while stopped and in modeNormal.
            ApiUtil.setVisible(playCenterButton, !this.playing && mode==modeNormal);
            playCenterButton.setSelected(this.playing);
            playButton.setSelected(this.playing);
        });
    }

    public void setAacDecoderPlayer(AacPlayHelper player) {
        decoderPlayer = player;
        // Reads the duration right away, so the label shows the full length before playback
        // starts.
        loadDuration();
    }

    /**
     * 获取时长信息
     */
    private void loadDuration() {
        if (decoderPlayer == null) {
            return;
        }
        duration = decoderPlayer.getDuration();
        if (durationText != null) {
            durationText.setText(formatTime(duration));
        }
    }


    //格式化 时间
    private String formatTime(long position) {
        // Takes position as milliseconds, e.g. 3725000 gives 3725 seconds, so hours 1, minutes 2,
        // seconds 5, shown as 1:02:05.
        long totalSeconds = position / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        // Without an hour part the result is mm:ss, e.g. 65000 shows 01:05.
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * 播放时间 回调
     */
    private class ProgressListener implements PlayCallback {
        @Override
        public void onProgress(long position) {
            // Returns early when there is no duration, which also keeps the division below from
            // dividing by zero.
            if (duration <= 0) {
                return;
            }

            // Maps the position to a 0–100 bar value, e.g. position 50000 of duration 200000 gives
            // 25.
            long progress = 100 * position / duration;
            if (!isSeeking) {
                seekBar.setProgress((int) progress);
            }
            // The label counts down the time left, not the time played.
            ApiUtil.getHandler().post(() -> durationText.setText(formatTime(duration - position)));
        }

        @Override
        public void onPlayEnd() {
            // Resets position to zero so the next start plays from the beginning, and shows the
            // full duration again.
            updatePlayState(false);
            seekBar.setProgress(0);
            progress = 0;
            ApiUtil.getHandler().post(() -> durationText.setText(formatTime(duration)));
        }
    }

    /**
     * An optional listener that start, stop and seekTo notify after they act on the player; this
     * class never calls pause.
     */
    public interface PlaybackCallback {
        void start();

        void stop();

        void pause();

        void seekTo(long progress);
    }

    public void setAacPlayLisenter(PlaybackCallback lisenter) {
        // Setting null stops these notifications, since every call is null-checked.
        this.playbackCallback = lisenter;
    }
}
