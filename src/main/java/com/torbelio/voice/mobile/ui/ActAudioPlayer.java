/*
 * Plays one recording passed in the intent as a LocalAudioBean, with its waveform, progress,
 * remaining time, and rename, delete and share actions. AacPlayHelper does the playback and calls
 * back onProgress and onPlayEnd. These update the seek bar and post text changes through a
 * handler; message 0 syncs the play icon with the playing flag. Starting playback opens devocal on
 * the device once, and pausing reapplies the current mode's device settings. After a rename or
 * delete, going back returns the path to the caller.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.util.RecordParamUtils;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.support.RecordFiles;
import com.torbelio.voice.mobile.widget.voicemodify.MessageDialog;
import com.torbelio.voice.mobile.widget.voicemodify.SelectDialog;
import com.solvifen.alaya.audio.playback.AacPlayHelper;
import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.PlayCallback;
import com.solvifen.alaya.views.AudioWave;
import com.solvifen.swiss.core.DeviceProxy;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.util.WeakHandler;
import com.xiaomi.maiba.R;

import java.io.File;

public class ActAudioPlayer extends BaseActivity implements View.OnClickListener, PlayCallback {


    private String filePath = "";

    private TextView fileNameView;

    private TextView createTimeView;

    private AudioWave waveView;

    private View playButton;

    private AacPlayHelper player;

    private SeekBar seekBar;

    private TextView durationView;

    private LocalAudioBean workInfo;

    private boolean playing = false;

    /**
     * Held in seek bar units (0 to 1000) and passed unchanged to the player's seekTo.
     */
    private int position = 0;

    /**
     * Set from the player on each reload; onProgress does nothing while it is zero or negative.
     */
    private long duration;

    private Handler handler = new WeakHandler<ActAudioPlayer>(this) {
        @Override
        public void onMessage(Message msg, ActAudioPlayer objThis) {

            switch (msg.what) {
                // Message 0 refreshes the play icon: it is visible while paused and hidden while
                // playing.
                case 0:
                    ApiUtil.setVisible(objThis.playButton, !objThis.playing);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_player);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing true reapplies the current mode's device settings, but only if start had opened
        // devocal.
        updateDevocal(true);

        // The player is released only when the activity is finishing, so an ordinary pause keeps
        // it.
        if (isFinishing()) {
            if (player != null) {
                player.release();
            }

        }
    }

    @Override
    public void initView() {

        fileNameView = this.findViewById(R.id.tv_file_name);
        createTimeView = this.findViewById(R.id.tv_create_time);
        durationView = this.findViewById(R.id.tv_duration);
        waveView = this.findViewById(R.id.cover_iv);

        playButton = this.findViewById(R.id.iv_play);
        seekBar = this.findViewById(R.id.sb_play);
    }

    @Override
    public void initData () {
        Intent intent = getIntent();
        workInfo = (LocalAudioBean)intent.getSerializableExtra("key_obj");

        if(workInfo != null) {
            filePath = workInfo.getFilePath();

            createTimeView.setText(workInfo.getDisplayName());
            durationView.setText(workInfo.getDurationText());

        }
        fileNameView.setText(RecordFiles.getFileBaseName(filePath));

        reloadPlayer();

        this.findViewById(R.id.fl_back).setOnClickListener(this);
        this.findViewById(R.id.fl_more).setOnClickListener(this);
        this.findViewById(R.id.fl_send).setOnClickListener(this);

        this.findViewById(R.id.ll_root).setOnClickListener(this);

        // Progress is kept in thousandths of the duration; for example, 250 means a quarter of the
        // way through.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While the finger is down, onProgress stops moving the thumb.
                userSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                int position = ActAudioPlayer.this.seekBar.getProgress();
                // Seeking happens only at the release point, not on every change during the drag.
                seekTo(position);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }


    public void seekTo(int position) {
        this.position = position;
        if (player != null) {
            player.seekTo(this.position);
        }
    }

    boolean userSeeking = false;

    private void togglePlayback() {
        if(! playing) {
            start();
        } else {
            stop();
        }
    }

    /**
     * The playing flag is set even without a player, so the icon still hides. The bar and the
     * player both get the saved position, so playback resumes where stop left it.
     */
    public void start() {
        updateDevocal(false);

        setPlaying(true);
        if(player == null) {
            return;
        }
        seekBar.setProgress(position);
        player.seekTo(position);
        if (player != null) {
            player.start();
        }

    }


    boolean devocalOpened = false;

    /**
     * The argument means "restore", not the current play state. false opens devocal once, and true
     * returns to the mode's device settings once. The flag turns repeated calls in the same
     * direction into no-ops.
     */
    private void updateDevocal(boolean playing) {

        if(!devocalOpened && ! playing) {
            DeviceProxy.getInstance().sendEffectCommand(EffectCommand.DEVOCAL_OPEN);
            devocalOpened = true;
        }
        if(devocalOpened && playing) {
            RecordParamUtils.applyCurrentModeDevice();
            devocalOpened = false;
        }
    }


    public void stop() {
        setPlaying(false);
        // Saves the bar value so the next start seeks back to it.
        position = seekBar.getProgress();
        if(player != null) {
            player.stop();
        }
    }

    /**
     * Rebuilds the helper for the current filePath, which a rename changes. The old helper is
     * released first, and the saved position is applied to the new one.
     */
    public void reloadPlayer() {
        if(player != null) {
            player.release();
            player = null;
        }
        player = new AacPlayHelper(this.filePath, waveView);
        duration = player.getDuration();

        player.setPlayCallback(this);
        player.seekTo(position);

    }

    @Override
    public void onBackCode() {
        // When both flags are set, the second setResult replaces the first, so the path is
        // returned under key_obj.
        if(this.deleted) {
            setResult(RESULT_OK, new Intent().putExtra("key_basic", filePath));
        }
        if(this.renamed) {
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
                // Item 0 renames and item 1 deletes; other items are ignored.
                SelectDialog.showSelect(mActivity, 3, -1, new SelectDialog.OnSelectListener() {

                    @Override
                    public void onItemSelected(int position, String value) {

                        if(0 == position) {
                            renameFile();
                        } else if(1 == position) {
                            deleteFile();
                        }
                    }
                });
                break;
            case R.id.fl_send:{
                File file = new File(this.filePath);
                FileUtils.shareFile(mActivity, file);
                break;
            }
            case R.id.ll_root:
                togglePlayback();
                break;

        }
    }


    boolean deleted = false;

    boolean renamed = false;

    private void renameFile() {

        MessageDialog.InputListener inputListener = new MessageDialog.InputListener() {
            @Override
            public void onConfirm(String name) {
                fileNameView.setText(name);
                // renameRecord returns the new path, which replaces filePath for the later reload,
                // share, delete and result.
                filePath = RecordFiles.renameRecord(filePath, name);
                renamed = true;
                // 延时后重新加载播放器
                ApiUtil.getHandler().postDelayed(() -> {
                    reloadPlayer();
                },1000);

            }
        };

        String title = getString(R.string.str_modify_work_name);
        String fileName = RecordFiles.getFileBaseName(filePath);

        MessageDialog.showInputDialog(mActivity, title, fileName, inputListener);

        if(playing) {
            stop();
        }
    }

    private void deleteFile() {

        String title = getString(R.string.str_delete_file);
        String content = getString(R.string.str_tip_delete_file);

        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new File(filePath)).delete();
                // The flag is set before leaving so that onBackCode returns the deleted path.
                deleted = true;
                onBackCode();
            }
        };
        MessageDialog.showConfirmDialog(mActivity, title, content, confirmListener);
    }

    @Override
    public void onProgress(long elapsed) {
        if (! playing) {
            return;
        }
        if(duration <= 0) {
            return;
        }
        // Elapsed time is multiplied before dividing so integer division keeps thousandths; for
        // example, 30,000 of 120,000 ms gives 30,000,000 / 120,000 = 250.
        long progress = elapsed * 1000;
        progress = progress / duration;
        if(!userSeeking) {
            seekBar.setProgress((int) progress);
        }

        handler.post(() -> {
            // Remaining time is clamped at zero in case elapsed overshoots the duration.
            long left = duration - elapsed;
            if(left < 0) {
                left = 0;
            }

            durationView.setText(TimeUtils.formatHoursMinutesSeconds(left));

        });
    }

    @Override
    public void onPlayEnd() {
        // Resets to the start so the next play begins at 0, and the label shows the full length
        // again.
        setPlaying(false);
        seekBar.setProgress(0);
        position = 0;

        handler.post(()-> {
            durationView.setText(workInfo.getDurationText());
        });
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        // Every change sends message 0, so the icon update runs on the handler's looper.
        handler.sendEmptyMessage(0);
    }
}
