/*
 * Measures audio latency with a device. startCalibration puts the device into a fixed state and
 * requests transient exclusive audio focus. Each measureLatency call then starts device playback,
 * skips the first five data callbacks, plays a bundled signal through WavePlayer and, for 1900 ms,
 * tracks the loudest captured sample. Attempts chain through main-looper Handler posts, and each
 * evaluation decides whether to retry, to fix a reference delay from four results, or to report
 * and call stopCalibration. The delay lists, the attempt counter and measuredDelay persist across
 * attempts, while the peak fields are reset for each attempt.
 */
package com.solvifen.swiss.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvifen.swiss.R;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.solvifen.swiss.listener.OnAudioDataListener;
import com.solvifen.swiss.listener.OnPositionListener;
import com.solvifen.swiss.sdk.ui.MessageDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs a latency measurement. It plays a known signal while the device streams captured audio
 * back, then finds the loudest captured frame. The result in milliseconds goes to the listener, or
 * -1 when audio focus was not granted or ten attempts captured fewer than four peaks.
 */
public class LatencyCalibrator {
    private AudioDevice device;
    private Context context;
    private MessageDialog dialog;
    /**
     * Frames scanned so far in the current attempt; the first frame of each buffer passed to
     * accumulatePeaks gets this index.
     */
    private long sampleCount;
    /**
     * Index of the loudest frame, counted from the first buffer scanned after the signal started;
     * the evaluation treats 0 as no peak, so a peak at frame 0 counts as none.
     */
    private long peakPosition;
    /**
     * Reset to 0 for each attempt, so only strictly positive samples can become the peak.
     */
    private short peakValue;
    /**
     * 0 until the signal is started, then 1 while buffers are scanned for the peak.
     */
    private short phase = 0;
    /**
     * Counts the data callbacks ignored at the start of each attempt; the first five are dropped.
     */
    private short skipCount;
    /**
     * Reference delay fixed once four delays exist; later evaluations compare each new delay
     * against it.
     */
    private long measuredDelay;
    /**
     * Counts measureLatency calls that started playback; it is set back to 0 only when a result,
     * including -1, is reported from an evaluation.
     */
    private int attempts = 0;
    private int mode;
    /**
     * Delays of the attempts that found a peak, clamped to at least 0. The list is sorted in place
     * when the fourth arrives, so later delays are appended after the sorted entries.
     */
    private ArrayList<Long> delayList = new ArrayList(8);
    /**
     * Delays of evaluations after the reference was fixed, unclamped and with any brand offset
     * added; their integer average is the fallback result.
     */
    private ArrayList<Long> delayHistory = new ArrayList(8);
    private WavePlayer delaySignal;
    private boolean running = false;
    /**
     * Result of requestAudioFocus. The initial -1 is not the granted code, so measureLatency
     * called before startCalibration reports -1 at once.
     */
    private int audioFocus = -1;
    /**
     * Start delay read from the WavePlayer after each attempt and subtracted from that attempt's
     * delay.
     */
    private long outputLatency;
    private OnPositionListener listener;
    /**
     * Focus changes are ignored. The same instance is used for requestAudioFocus and
     * abandonAudioFocus, because AudioManager matches the request by this listener.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * A null or empty showText leaves dialog null, and every use of dialog checks for that.
     */
    public LatencyCalibrator(Context context, String showText, AudioDevice device, final OnPositionListener listener, final int mode) {
        this.device = device;
        this.listener = listener;
        this.context = context;
        this.mode = mode;
        if (!TextUtils.isEmpty(showText)) {
            this.dialog = new MessageDialog(context, showText);
        }
    }

    /**
     * Takes the first two bytes of each 4-byte frame as a signed little-endian 16-bit sample and
     * keeps the first frame holding the largest value. Bytes 2 and 3 of each frame, and trailing
     * bytes short of a full frame, are not read. Example: a 10-byte buffer gives 2 frames, and the
     * bytes 0x10, 0x27 give the sample 10000.
     */
    private void accumulatePeaks(byte[] data) {
        if (data == null)
            return;

        int frameCount = data.length / 4;
        for (int i = 0, readoff = 0; i < frameCount; ++i, readoff += 4) {
            short currentSample = (short) (data[readoff] & 0xFF | (data[readoff + 1] & 0xFF) << 8);
            if (this.peakValue < currentSample) {
                this.peakValue = currentSample;
                this.peakPosition = this.sampleCount + i;
            }
        }
        // Advancing after the loop keeps frame indices continuous across successive buffers.
        this.sampleCount += frameCount;
    }

    /**
     * Must run before measureLatency, because it stores the focus result that measureLatency
     * checks; a null device makes both methods return without effect.
     */
    public void startCalibration() {
        if (this.device == null) {
            return;
        }

        this.running = true;
        // A new run measures afresh: delays of an earlier run on this calibrator are dropped.
        this.delayList.clear();
        this.delayHistory.clear();
        // Measuring state: switch closed, reverb and volume 0, switch state open and devocal on.
        // stopCalibration reopens the switch, reverts the effect command and sets volume back.
        this.device.setSwitch(SwitchState.CLOSE);
        this.device.setReverb(0);
        this.device.setSwitchState(SwitchState.OPEN);
        this.device.sendEffectCommand(EffectCommand.DEVOCAL_OPEN);
        this.device.setVolume(0);

        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // The result is only stored here; measureLatency decides on it.
        this.audioFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
    }

    /**
     * Restores switch state, sets volume to 90 and gives back the audio focus, then dismisses the
     * dialog through a later message rather than directly.
     */
    public void stopCalibration() {
        if (this.device == null) {
            return;
        }

        this.device.setSwitch(SwitchState.OPEN);
        this.device.setSwitchState(SwitchState.OPEN);
        this.device.sendEffectCommand(EffectCommand.REVERT);
        this.device.setVolume(90);
        ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        // new Handler() binds to the calling thread's Looper, so stopCalibration needs to run on a
        // thread that has one; the evaluation posts that call it run on the main looper.
        Handler handle = new Handler();
        handle.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Runs one attempt and returns at once; the evaluation that runs 1900 ms after the signal
     * starts posts the next attempt or reports the result.
     */
    public void measureLatency() {
        if (this.device == null)
            return;

        if (this.audioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            if (this.listener != null) {
                this.listener.onPositionChanged(-1);
            }
            stopCalibration();
            return;
        }
        if (dialog != null){
            dialog.show();
        }

        // Per-attempt state is reset here, while the delay lists, measuredDelay and attempts carry
        // over between attempts.
        this.phase = 0;
        this.peakValue = 0;
        this.sampleCount = peakPosition = this.outputLatency = this.skipCount = 0;
        this.device.startPlaybackWithListener(new OnAudioDataListener() {
            @Override
            public void onAudioEnd() {
            }

            @Override
            public void onAudioData(byte[] data, long sampleTime) {
                if (skipCount < 5) {
                    ++skipCount;
                    return;
                }
                switch (phase) {
                    // The sixth callback starts the signal and schedules the evaluation. Its own
                    // data is not scanned, so frame 0 is the first buffer after the play call.
                    case 0:
                        phase = 1;
                        delaySignal = new WavePlayer();
                        delaySignal.play(context, R.raw.swiss_delay_signal);
                        Handler handle = new Handler(Looper.getMainLooper());
                        handle.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                delaySignal.close();
                                device.stopPlayback(BitrateMode.HIGH_BITRATE);
                                long delay;
                                if (peakPosition > 0) {
                                    outputLatency = delaySignal.getStartDelay();
                                    int signalHead = delaySignal.getHeadPosition();
                                    // Converts frames to ms at 44100 per second after moving the
                                    // peak back by 4410 minus the signal's head position. Example:
                                    // peakPosition 13230 and head 0 give 1000 * 8820 / 44100 =
                                    // 200, and an outputLatency of 20 leaves 180.
                                    delay = (long) (1000.0F * (peakPosition - (4410 - signalHead)) / 44100.0F) - outputLatency;
                                    delayList.add(delay > 0 ? delay : 0);
                                } else {
                                    delay = 0;
                                }

                                // attempts already counts this attempt, because measureLatency
                                // increments it right after starting playback. With fewer than ten
                                // attempts and fewer than four delays, the else branch retries
                                // after 500 ms.
                                if (attempts >= 10 || delayList.size() >= 4) {
                                    // Ten attempts heard fewer than four peaks: nothing was
                                    // measured, so the run fails with -1.
                                    if (delayList.size() < 4) {
                                        if (listener != null) {
                                            listener.onPositionChanged(-1);
                                        }
                                        stopCalibration();
                                        attempts = 0;
                                        return;
                                    }
                                    // Sorts the list, then sets measuredDelay to (-1 + the sum of
                                    // the three smallest) / 3 using long division. The smallest
                                    // delay replaces it if it lies above half that value and more
                                    // than 30 below it. Example: 80, 150, 160, 170 give 389 / 3 =
                                    // 129, and 80 lies between 64 and 99, so 80 is used. By
                                    // contrast, 100, 110, 120, 200 give 109, and 100 is not below
                                    // 79.
                                    if (delayList.size() == 4) {
                                        measuredDelay = -1;
                                        Collections.sort(delayList);
                                        for (int i = 0; i < delayList.size() - 1; ++i) {
                                            measuredDelay += delayList.get(i);
                                        }
                                        measuredDelay /= delayList.size() - 1;
                                        if (delayList.get(0) > measuredDelay / 2 && delayList.get(0) < measuredDelay - 30) {
                                            measuredDelay = delayList.get(0);
                                        }
                                        if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                                            measuredDelay += 50;
                                        }
                                        // The fourth delay only fixes the reference; the next
                                        // attempt starts 3 s later and is compared against it.
                                        Handler handle = new Handler(Looper.getMainLooper());
                                        handle.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                measureLatency();
                                            }
                                        }, 3000);
                                        return;
                                    }
                                    // From here on, each evaluation adds this attempt's delay to
                                    // the history, whether or not it found a new peak.
                                    if (android.os.Build.BRAND.equalsIgnoreCase("Xiaomi")) {
                                        delay += 50;
                                    }
                                    delayHistory.add(delay);
                                    // Accepts any delay above measuredDelay - 50. Example: a
                                    // reference of 129 with a delay of 100 gives 29 and reports
                                    // 129, while a delay of 70 gives 59 and the run goes on.
                                    if (measuredDelay - delay < 50) {
                                        if (listener != null) {
                                            listener.onPositionChanged(measuredDelay);
                                        }
                                        stopCalibration();
                                        attempts = 0;
                                    } else {
                                        // Once seven clamped delays exist, the reference is
                                        // dropped and the integer average of the history is
                                        // reported instead.
                                        if (delayList.size() > 6) {
                                            long tempLatency = 0;
                                            for (int i = 0;i < delayHistory.size(); ++i){
                                                tempLatency += delayHistory.get(i);
                                            }
                                            tempLatency /= delayHistory.size();
                                            if (listener != null) {
                                                listener.onPositionChanged(tempLatency);
                                            }
                                            stopCalibration();
                                            attempts = 0;
                                            return;
                                        }

                                        Handler handle = new Handler(Looper.getMainLooper());
                                        handle.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                measureLatency();
                                            }
                                        }, 500);
                                    }
                                } else {
                                    // Fewer than four delays and fewer than ten attempts: the next
                                    // attempt starts after 500 ms.
                                    Handler handle = new Handler(Looper.getMainLooper());
                                    handle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            measureLatency();
                                        }
                                    }, 500);
                                }

                            }
                        }, 1900);

                        return;
                    case 1:
                        accumulatePeaks(data);
                        return;
                }
            }
        }, false, false, BitrateMode.HIGH_BITRATE);
        // Counted right after playback starts, so it is already included by the time this
        // attempt's evaluation runs.
        ++attempts;
    }
}
