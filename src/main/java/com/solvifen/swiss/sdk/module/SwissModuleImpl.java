/*
 * Ties the headset link, frame decoder, codec and noise processor into one module.
 * setStateListener builds every collaborator and starts Bluetooth monitoring, so it must run
 * before the other calls. After that, Bluetooth state changes connect or disconnect the headset.
 * readPacket pulls one frame from the headset and decodes it along one of two paths, chosen by the
 * firmware version in versionInfo; the result then goes through the noise processor. sendCommand
 * configures or resets the codec for commands 3 and 4 before writing the encoded command, and
 * those two commands also set the recordingActive flag that gates feeding frames to the codec.
 */
package com.solvifen.swiss.sdk.module;

import android.bluetooth.BluetoothHeadset;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.jni.CodecProvider.CoderType;
import com.solvifen.swiss.noise.NoiseProcessor;
import com.solvifen.swiss.sdk.device.SdkConstants;
import com.solvifen.swiss.sdk.module.bluetooth.BluetoothController;
import com.solvifen.swiss.sdk.module.bluetooth.BluetoothStateListener;
import com.solvifen.swiss.sdk.module.bluetooth.GuardedBluetoothState;
import com.solvifen.swiss.sdk.module.codec.Codec;
import com.solvifen.swiss.sdk.module.codec.GuardedCodec;
import com.solvifen.swiss.sdk.module.command.CommandEncoder;
import com.solvifen.swiss.sdk.module.command.CommandEncoderImpl;
import com.solvifen.swiss.sdk.module.headset.ConnectionStateListener;
import com.solvifen.swiss.sdk.module.headset.GuardedHeadsetConnector;
import com.solvifen.swiss.sdk.module.headset.HeadsetConnector;
import com.solvifen.swiss.sdk.module.packet.Decoder;
import com.solvifen.swiss.sdk.module.packet.GuardedDecoder;
import com.solvifen.swiss.sdk.session.NativeHandle;
import com.solvifen.swiss.sdk.util.Validators;
import com.solvifen.swiss.util.Utils;

import java.util.Arrays;

/**
 * SDK core module, define all internal functions.
 */
public final class SwissModuleImpl implements SwissModule {
    /**
     * Passed to codec.decode in feedDecoder; setEncodeEnabled changes it.
     */
    private boolean encodeEnabled = true;

    private CommandEncoder commandEncoder;
    private HeadsetConnector headsetConnector;
    private NoiseProcessor noiseProcessor;
    private Codec codec;
    private Decoder packetDecoder;
    private BluetoothController bluetoothController;

    /**
     * Zero turns off feeding frames into the codec in feedDecoder; any other value lets frames
     * through only once timeSink's handle reaches it.
     */
    private long saveThreshold = 0;
    private boolean recordingActive = false;

    /**
     * On the newer-firmware path, set from the codec timestamp after each read that yields output.
     * getTimeSink returns this same object, so callers see the updates.
     */
    private NativeHandle timeSink = new NativeHandle();
    /**
     * Returned by reference from getVersionInfo; its firmware version picks the codec type in
     * sendCommand and the decode path in readPacket.
     */
    private DeviceInfo versionInfo = new DeviceInfo();

    /**
     * Static, so these counters are shared by every instance; setByteCounters writes the first
     * two, and sessionStart is never written in this class.
     */
    public static long rxBytes = 0;
    public static long txBytes = 0;
    public static long sessionStart = 0;

    /**
     * Decodes a raw chunk into a frame and returns it. The frame also goes to codec.decode when
     * recording is active, saveThreshold is non-zero and timeSink's handle has reached it.
     * Example: with threshold 500, a handle of 480 returns the frame without feeding it, and a
     * handle of 500 feeds it.
     */
    private synchronized byte[] feedDecoder(byte[] data) {
        byte[] packet = null;

        if (data != null && packetDecoder != null) {
            packet = packetDecoder.decode(data);

            if (packet != null && packetDecoder != null && codec != null && saveThreshold != 0) {
                if (timeSink.getHandle() >= saveThreshold) {
                    if (recordingActive) {
                        codec.decode(packet, encodeEnabled);
                    }
                }
            }
        }

        return packet;
    }

    /**
     * Older-firmware path: drops the 4-byte frame header and returns codec.decodeRaw of the rest,
     * so a 20-byte frame passes 16 bytes. It returns the undecoded frame if codec is null, and
     * null if no frame decodes.
     */
    private synchronized byte[] decodeIncoming(byte[] data) {
        byte[] packet = null;

        if (data != null && packetDecoder != null) {
            packet = packetDecoder.decode(data);

            if (packet != null && packetDecoder != null && codec != null) {
                packet = codec.decodeRaw(Arrays.copyOfRange(packet, 4, packet.length));
            }
        }

        return packet;
    }

    @Override
    public void connect(long delayMillis) {
        if (headsetConnector == null) {
            return;
        }

        headsetConnector.connect(null, delayMillis);
    }

    @Override
    public void setSaveThreshold(long time) {
        saveThreshold = time;
    }

    @Override
    public <T> void sendCommand(int cmd, T arm) {
        // Does nothing when arm is null, or until setStateListener has created the encoder and
        // connector.
        if (arm == null || commandEncoder == null) {
            return;
        }

        if (headsetConnector == null) {
            return;
        }

        // Command 3 needs an Integer arm. A value of 0 configures SdkConstants.codecType with (0,
        // 0). Any other value picks SMARTQCELT when Utils.compareVersions of the firmware against
        // "0.4.26" is non-negative, and QCELT otherwise, passing the value twice. Example:
        // firmware 0.4.30 with arm 16 gives SMARTQCELT(16, 16).
        if (3 == cmd) {
            int val = (Integer) arm;
            if (val == 0) {
                codec.configure(SdkConstants.codecType, val, 0);
            } else {
                if (Utils.compareVersions(versionInfo.getFirmwareVersion(), "0.4.26") >= 0) {
                    codec.configure(CoderType.SMARTQCELT, val, val);
                } else {
                    codec.configure(CoderType.QCELT, val, val);
                }
            }

            recordingActive = true;
        } else if (4 == cmd) {
            // Command 4 stops recording and resets the codec. Every command, 3 and 4 included, is
            // then encoded and written whenever encoding yields bytes.
            recordingActive = false;
            codec.reset();
        }

        byte[] data = commandEncoder.encode(cmd, arm);
        if (data != null) {
            headsetConnector.writePacket(data);
        }
    }

    @Override
    public void setStateListener(final ConnectionStateListener listener) {
        // Acts as the module's initializer. readPacket and isHeadsetConnected use headsetConnector
        // without a null check, so they depend on this having run.
        codec = new GuardedCodec();
        codec.setFormat(SdkConstants.sampleRate, SdkConstants.channelCount);

        packetDecoder = new GuardedDecoder();
        commandEncoder = new CommandEncoderImpl();
        bluetoothController = new GuardedBluetoothState();
        headsetConnector = new GuardedHeadsetConnector();
        noiseProcessor = NoiseProcessor.getInstance();
        noiseProcessor.init();
        // start runs before the callback is registered, and the monitor drops notifications while
        // it has no listener. start can also throw SwissException when there is no adapter, which
        // leaves the remaining steps undone.
        bluetoothController.start();
        bluetoothController.setStateCallback(new BluetoothStateListener() {

            @Override
            public void onStateChanged(boolean state, BluetoothHeadset headset) {
                if (headsetConnector != null) {
                    // A true state connects through the headset proxy reported by the monitor,
                    // with a delay of 1500; a false state tears the link down.
                    if (state) {
                        if (headsetConnector != null) {
                            headsetConnector.connect(headset, 1500);
                        }
                    } else {
                        disconnect();
                    }
                } else if (null != listener) {
                    listener.onConnectionChanged(false);
                }
            }
        });
        headsetConnector.setStateListener(listener);
    }

    @Override
    public void setEncodeEnabled(boolean enable) {
        this.encodeEnabled = enable;
    }

    @Override
    public void setSampleRate(int sampleRate) {
        if (codec != null) {
            codec.setFormat(sampleRate, -1);
        }
        // Creates and initialises the noise processor if setStateListener has not done so yet, so
        // the new rate is never dropped.
        if (null == noiseProcessor) {
            noiseProcessor = NoiseProcessor.getInstance();
            noiseProcessor.init();
        }
        noiseProcessor.setSampleRate(sampleRate);
    }

    @Override
    public void setChannelCount(int channelCount) {
        if (codec != null) {
            codec.setFormat(-1, channelCount);
        }
    }

    @Override
    public void setByteCounters(long in, long out) {
        rxBytes = in;
        txBytes = out;
    }

    @Override
    public void disconnect() {
        if (headsetConnector != null) {
            headsetConnector.disconnect();
        }
    }

    @Override
    public byte[] readAudio() {
        // Audio reads and packet reads share one path.
        return readPacket();
    }

    @Override
    public byte[] readPacket() {
        byte[] data = headsetConnector.readPacket();
        byte[] packet = null;

        // On newer firmware the frame is fed to the codec, and decoded output is then pulled with
        // a fresh 2048-byte buffer; timeSink is updated from the codec timestamp whenever output
        // exists. Older firmware decodes the frame directly. Both results then pass through the
        // noise processor at the codec's sample rate.
        if (Utils.compareVersions(versionInfo.getFirmwareVersion(), "0.4.26") >= 0) {
            feedDecoder(data);

            packet = codec.decodeRaw(new byte[2048]);
            if (packet != null) {
                timeSink.setHandle(codec.getTimestamp());
            }
        } else {
            packet = decodeIncoming(data);
        }

        if (noiseProcessor != null) {
            packet = noiseProcessor.process(packet, codec.getSampleRate());
        }

        return packet;
    }

    @Override
    public boolean isHeadsetConnected() {
        return headsetConnector.isConnected();
    }

    @Override
    public NativeHandle getTimeSink() {
        return timeSink;
    }

    @Override
    public DeviceInfo getVersionInfo() {
        return versionInfo;
    }

    @Override
    public void writePacket(byte[] packet) {
        if (Validators.notNull(headsetConnector)) {
            headsetConnector.writePacket(packet);
        }
    }
}
