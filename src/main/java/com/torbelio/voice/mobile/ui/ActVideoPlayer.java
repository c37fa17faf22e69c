/*
 * Plays one recorded local video given as a LocalAudioBean extra, with a seek bar, remaining-time
 * text, a cover image and a menu to rename, delete or share the file. Tapping the root view
 * toggles playback; while playing, progressHandler posts itself every 500 ms to scale the current
 * position onto the 0 to 2000 seek bar and show the time left. Starting playback turns on the
 * device's devocal effect and pausing the activity restores the normal device mode. savedPosition
 * carries the playback point across pauses, seeks and completion. On leaving, the result tells the
 * caller whether the file was deleted or renamed, and under which path.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.support.AnimatorUtil;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.torbelio.voice.mobile.widget.voicemodify.MessageDialog;
import com.torbelio.voice.mobile.widget.voicemodify.SelectDialog;
import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.util.WeakHandler;
import com.xiaomi.maiba.R;

import java.io.File;

public class ActVideoPlayer extends BaseActivity implements View.OnClickListener {
    /**
     * Seek bar range: a position becomes position * 2000 / duration, so the bar's resolution does
     * not depend on the video length.
     */
    private static final int MAX_PROGRESS = 2000;
    private static final int PROGRESS_INTERVAL_MS = 500;
    private static final int MSG_PROGRESS_UPDATE = 0;
    private static final int MSG_PAUSE = MSG_PROGRESS_UPDATE + 1;
    /**
     * Handler messages: 0 polls progress again, 1 stops polling on pause, 2 stops polling and
     * zeros the bar after completion.
     */
    private static final int MSG_RESET = MSG_PAUSE + 1;

    private View playButton;
    private TextView fileNameView;
    private TextView createTimeView;
    private TextView durationView;
    private SeekBar progressBar;

    private LocalAudioBean videoInfo;
    private VideoView videoView;
    private ImageView coverView;
    /**
     * Playback point in milliseconds, kept across pause, resume and seeks; 0 means start from the
     * beginning.
     */
    private int savedPosition = 0;
    private String filePath = "";

    /**
     * Tracks whether the devocal effect is on, so each command is sent only on a real change.
     */
    private boolean devocalOn = false;

    /**
     * With isrestore false, opens devocal once; with true, reapplies the current mode's device
     * settings once. Repeated calls in the same direction send nothing.
     */
    private void setDevocalMode(boolean isrestore) {
        if (!devocalOn && !isrestore) {
            DeviceProxy.getInstance().sendEffectCommand(EffectCommand.DEVOCAL_OPEN);
            devocalOn = true;
        }

        if (devocalOn && isrestore) {
            RecordParamUtils.applyCurrentModeDevice();
            devocalOn = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
        // Positions of 1 or less become 1, the same point initData seeks to, so resume never seeks
        // to 0 or a negative value.
        if (savedPosition <= 1) {
            savedPosition = 1;
        }
        videoView.seekTo(savedPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Devocal is restored on every pause, even when the video was not playing.
        setDevocalMode(true);
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
            // Polling stops while paused; togglePlayback starts it again on the next play.
            progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_player);
        initView();
        initData();
    }

    @Override
    public void initView() {
        videoView = findViewById(R.id.videoView);

        coverView = findViewById(R.id.iv_cover);
        fileNameView = findViewById(R.id.tv_file_name);
        createTimeView = findViewById(R.id.tv_create_time);
        durationView = findViewById(R.id.tv_duration);
        playButton = findViewById(R.id.iv_play);
        progressBar = findViewById(R.id.sb_play);
        progressBar.setMax(MAX_PROGRESS);

        findViewById(R.id.fl_back).setOnClickListener(this);
        findViewById(R.id.fl_more).setOnClickListener(this);
        findViewById(R.id.fl_send).setOnClickListener(this);
        findViewById(R.id.ll_root).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The intent extra may be missing; then filePath stays "" and only the file name and video
        // path setup below run.
        videoInfo = (LocalAudioBean) getIntent().getSerializableExtra("key_obj");
        if (videoInfo != null) {
            filePath = videoInfo.getFilePath();
            createTimeView.setText(videoInfo.getDisplayName());
            File file = new File(videoInfo.getThumbPath());
            if (file.exists()) {
                // The cover is loaded at 270 by 480 and tagged with its path; 200 ms later it is
                // faded with AnimatorUtil.
                Picasso.with(mActivity).load(file).resize(270, 480).tag(file.getPath()).into(coverView);
                progressHandler.postDelayed(() -> AnimatorUtil.fadeView(coverView, false), 200);
            }
            durationView.setText(videoInfo.getDurationText());

            if (videoView != null) {
                // After 300 ms the player's own duration replaces the value from the intent, both
                // in the bean and on screen; this also gives the duration field its first value in
                // place of -1.
                progressHandler.postDelayed(() -> {
                    duration = videoView.getDuration();
                    videoInfo.setDuration(duration);
                    durationView.setText(videoInfo.getDurationText());
                }, 300);
            }
        }
        fileNameView.setText(RecordFiles.getFileBaseName(filePath));

        videoView.setVideoPath(filePath);
        // Seeks to the first millisecond after setting the path, the same point onResume uses.
        videoView.seekTo(1);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The reset arrives 500 ms later, after any poll already in the queue, and clears
                // the pending ones.
                progressHandler.sendEmptyMessageDelayed(MSG_RESET, PROGRESS_INTERVAL_MS);
                // The path is set again so the next play starts over; savedPosition 0 tells
                // togglePlayback not to seek.
                videoView.setVideoPath(filePath);
                playButton.setVisibility(View.VISIBLE);
                videoInfo.setDuration(duration);
                durationView.setText(videoInfo.getDurationText());
                savedPosition = 0;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.show(R.string.str_file_falute_tip);
                onBackCode();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seeking || videoView != null) {
                    seeking = false;
                    int position = videoView.getDuration();
                    // Maps the bar back to milliseconds, the reverse of the polling formula: with
                    // a 60000 ms video and progress 500, 60000 * 500 / 2000 gives a seek to 15000.
                    savedPosition = (position * progressBar.getProgress()) / MAX_PROGRESS;
                    videoView.seekTo(savedPosition);
                    if (videoView.isPlaying()) {
                        videoView.start();
                    }
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    /**
     * Poll loop for progress, run on the main thread through WeakHandler, which passes the
     * activity in as host.
     */
    private Handler progressHandler = new WeakHandler<ActVideoPlayer>(this) {
        boolean playbackEnded = false;

        @Override
        public void onMessage(Message msg, ActVideoPlayer host) {
            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    if (playbackEnded && (host.videoView == null)) {
                        return;
                    }

                    // A negative duration means the 300 ms read in initData has not run yet, so
                    // the player is asked directly.
                    if (host.duration < 0) {
                        duration = host.videoView.getDuration();
                    }

                    int position = host.videoView.getCurrentPosition();
                    // For example, position 15000 of 60000 ms gives 2000 * 15000 / 60000 = 500 on
                    // the bar and 45000 ms shown as time left.
                    host.progressBar.setProgress((MAX_PROGRESS * position) / host.duration);

                    int timeleft = (host.duration - position);
                    host.durationView.setText(TimeUtils.formatHoursMinutesSeconds(timeleft));

                    // Each poll schedules the next one; the loop runs until MSG_PAUSE, MSG_RESET
                    // or onDestroy removes the pending message.
                    progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, PROGRESS_INTERVAL_MS);
                    break;
                case MSG_PAUSE:
                    host.progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
                    playbackEnded = true;
                    break;
                case MSG_RESET:
                    host.progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
                    playbackEnded = true;
                    host.progressBar.setProgress(0);
                    break;
                default:
                    break;
            }
        }
    };

    boolean seeking = false;
    boolean fileDeleted = false;
    boolean fileRenamed = false;

    @Override
    public void onBackCode() {
        // The result carries the current path, under "key_basic" for a deletion or "key_obj" for a
        // rename; if both flags are set, the rename's setResult replaces the deletion's.
        if (fileDeleted) {
            setResult(RESULT_OK, new Intent().putExtra("key_basic", filePath));
        }

        if (fileRenamed) {
            setResult(RESULT_OK, new Intent().putExtra("key_obj", filePath));
        }

        super.onBackCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                onBackCode();
                break;
            case R.id.fl_more:
                // Of the selected items, only 0 (rename) and 1 (delete) do anything; other
                // positions are ignored.
                SelectDialog.showSelect(mActivity, 3, -1, new SelectDialog.OnSelectListener() {
                    @Override
                    public void onItemSelected(int position, String inputMsg) {
                        if (position == 0) {
                            renameVideo();
                        } else if (1 == position) {
                            deleteVideo();
                        }
                    }
                });
                break;
            case R.id.fl_send:
                File file = new File(filePath);
                // Shares the file at the current path, which after a rename is the new one.
                FileUtils.shareFile(mActivity, file);
                break;
            case R.id.ll_root:
                togglePlayback();
                break;
            default:
                break;
        }

    }

    private void renameVideo() {
        // The dialog is prefilled with the base file name; on confirm filePath becomes whatever
        // renameRecord returns, and the player reloads from that path.
        MessageDialog.showInputDialog(mActivity, getString(R.string.str_modify_work_name), RecordFiles.getFileBaseName(filePath), new MessageDialog.InputListener() {
            @Override
            public void onConfirm(String text) {
                fileNameView.setText(text);
                filePath = RecordFiles.renameRecord(filePath, text);
                fileRenamed = true;

                videoView.setVideoPath(filePath);
            }
        });

        // Playback is paused right after the dialog opens, saving the point and stopping the poll
        // loop.
        if (videoView.isPlaying()) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
            progressHandler.sendEmptyMessage(MSG_PAUSE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void deleteVideo() {
        MessageDialog.showConfirmDialog(mActivity, getString(R.string.str_delete_file), getString(R.string.str_tip_delete_file), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete result is not checked; the flag is set and the screen closes either
                // way, reporting the path to the caller.
                new File(filePath).delete();
                fileDeleted = true;
                onBackCode();
            }
        });
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
            progressHandler.sendEmptyMessage(MSG_PAUSE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            // Seeks only for a saved point above 0, so after completion the reloaded video plays
            // from the start.
            if (savedPosition > 0) {
                videoView.seekTo(savedPosition);
            }

            // The devocal effect is turned on before start, so it covers the whole of playback.
            setDevocalMode(false);

            videoView.start();
            progressHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * -1 until the player reports a length; the poll loop and the completion listener read it.
     */
    private int duration = -1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending poll, so no message reaches the handler after the activity is
        // destroyed.
        progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
    }
}
