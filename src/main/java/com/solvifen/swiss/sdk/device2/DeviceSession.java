/*
 * Connection and command state all flow through one handler. The module's state listener records
 * connected and posts a message code, and each case in the handler's switch either calls a
 * listener or advances a step. On connect, the handler sends a fixed init frame after 500 ms and
 * starts a worker thread that pulls packets from the module until connected turns false. Message
 * 30000, or onConnectionChanged while connected, starts a timing handshake that cycles codes
 * 30012, 30013 and 30014 until enough on-time replies arrive, then calls onStatus. Commands 3 and
 * 4 switch streaming, which starts and stops a 500 ms heartbeat.
 */
package com.solvifen.swiss.sdk.device2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.core.type.SpeakerEqPreset;
import com.solvifen.swiss.jni.JitterProvider;
import com.solvifen.swiss.listener.OnEnabledListener;
import com.solvifen.swiss.listener.OnEventListener;
import com.solvifen.swiss.listener.OnDataListener;
import com.solvifen.swiss.listener.OnIndexListener;
import com.solvifen.swiss.listener.OnLevelListener;
import com.solvifen.swiss.listener.OnMuteListener;
import com.solvifen.swiss.listener.OnRecordingListener;
import com.solvifen.swiss.listener.OnResultListener;
import com.solvifen.swiss.listener.OnStartStopListener;
import com.solvifen.swiss.listener.OnSwitchListener;
import com.solvifen.swiss.listener.OnToggleListener;
import com.solvifen.swiss.listener.OnVolumeListener;
import com.solvifen.swiss.sdk.SerialAuthenticator;
import com.solvifen.swiss.sdk.protocol.Protocol.ButtonEvent;
import com.solvifen.swiss.sdk.module.SwissModule;
import com.solvifen.swiss.sdk.module.SwissModuleImpl;
import com.solvifen.swiss.sdk.module.headset.ConnectionStateListener;
import com.solvifen.swiss.sdk.protocol.packet.HeartbeatPacket;
import com.solvifen.swiss.sdk.protocol2.PacketHandlerFactory;
import com.solvifen.swiss.sdk.protocol3.Packet;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.util.SdkLog;
import com.solvifen.swiss.util.WeakHandler;
import com.solvifen.swiss.core.model.ProgressResult;
import com.solvifen.swiss.core.type.BitrateMode;
import com.solvifen.swiss.core.type.EffectCommand;
import com.solvifen.swiss.core.type.EventType;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.util.Utils;

/**
 * A device connection. It owns the SwissModule, runs a timing handshake and a heartbeat
 * while streaming, and turns packet and connection events into listener callbacks on the handler's
 * thread. Listener setters map onto its fields, and level, timer and raw-data requests are dropped
 * while suspended.
 */
public class DeviceSession implements DeviceEvents {

    /**
     * Written only by the module's connection listener. The worker loop runs while it is true, and
     * isDeviceReady returns it.
     */
    protected boolean connected = false;
    /**
     * Set and cleared by onStreamStateChanged for command ids 3 and 4. It gates the heartbeat and
     * changes how the worker reads packets.
     */
    protected boolean streaming = false;
    /**
     * Last effect mode remembered by onStatusReport for status 101 and restored on REVERT. Message
     * 30009 also overwrites it with the value carried in the message.
     */
    protected int mode = 0;

    /**
     * Handshake progress. Message 30012 sets it to 1, each on-time 30014 reply raises it up to 4,
     * and it becomes 5 when the handshake is done. 30014 replies at 5 or above fall through both
     * branches and are ignored.
     */
    private int handshakeStep = 0;
    /**
     * Send time of the latest 0x16 report, from SystemClock.elapsedRealtime. A 30014 reply more
     * than 200 ms after it restarts the handshake, and 0 turns that check off.
     */
    private long lastTimestamp = 0;
    /**
     * Heartbeat packet built on the first poll and reused for every later heartbeat.
     */
    private Packet frameBuilder;

    /**
     * Configuration text stored by message 30021 and returned by getDeviceVersion.
     */
    protected String deviceInfo = "";
    protected DeviceInfo device;
    protected SwissModule module;
    /**
     * Only the end of the handshake reads this, to decide whether onStatus is called.
     * onConnectionChanged writes it.
     */
    private boolean notifyEnabled = true;
    private Thread workerThread;

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor passes it to PacketHandlerFactory.
     */
    protected@SuppressLint("HandlerLeak")
    Handler handler=new WeakHandler<DeviceSession>(this){
        @Override
        protected void onMessage(Message msg,DeviceSession session) {

            // Every case that calls a listener first returns when that listener is null. An event
            // that arrives before its listener is set is therefore lost, not queued.
            switch (msg.what){
                case 30000:
                    session.handleConnected();
                    break;
                case 30002:
                    if (session.listener == null) return;
                    session.listener.onOpen();
                    break;
                case 30003:
                    // Posted 500 ms after the module reports a connection, so the init frame goes
                    // out before the worker starts reading.
                    session.sendInitCommand();
                    session.startWorker();
                    break;
                case 30004:
                    // Once streaming is false, an already queued 30004 ends the self-reposting
                    // heartbeat chain instead of sending.
                    if (streaming == false) return;
                    session.startPolling();
                    break;
                case 30019:
                    if (session.listener == null) return;
                    session.listener.onClose();
                    break;
                case 30020:
                    if (session.listener == null) return;
                    session.listener.onError();
                    break;
                case 30015:
                    // The 30015 posted with each handshake start is removed on restart or
                    // completion. It therefore reaches onStop only when a handshake neither
                    // finishes nor restarts within 1500 ms.
                    if (session.statusCallback == null) return;
                    session.statusCallback.onStop();
                    break;
                case 30016:
                    boolean buttonState = (boolean) msg.obj;
                    if (session.statusListener == null) return;
                    session.statusListener.onRecordingChanged(buttonState);
                    break;
                case 30005:
                    int level = (int) msg.obj;
                    if (session.levelListener == null) return;
                    session.levelListener.onLevelChanged(level);
                    break;
                case 30006:
                    int value = (int) msg.obj;
                    if (session.sensitivityListener == null) return;
                    session.sensitivityListener.onIndexChanged(value);
                    break;
                case 30022:
                    if (session.monitorListener == null) return;
                    session.monitorListener.onMuteChanged((Boolean) msg.obj);
                    break;
                case 30010:
                    boolean inserted = (boolean) msg.obj;
                    int event = msg.arg1;
                    if (session.jackListener == null) return;
                    session.jackListener.onSwitchOn(inserted);
                    // onSwitchOff gets false for the 3-pin insert and unplugged codes and true for
                    // any other arg1. For example, arg1 equal to JACK_UNPLUGGED's code gives
                    // onSwitchOn(inserted), then onSwitchOff(false).
                    session.jackListener.onSwitchOff(!(event == ButtonEvent.JACK_3PIN_INSERT.getCode() || event == ButtonEvent.JACK_UNPLUGGED.getCode()));
                    break;
                case 30011:
                    if (session.micListener == null) return;
                    session.micListener.onToggled((Boolean) msg.obj);
                    break;
                case 30009:
                    // Stored without a listener call. A later REVERT in onStatusReport restores
                    // this value when it is positive.
                    DeviceSession.this.mode = (int) msg.obj;
                    break;
                case 30001:
                    if (session.volumeListener == null) return;
                    session.volumeListener.onVolumeChanged(msg.arg1);
                    break;
                case 30017:
                    EqPreset preset = (EqPreset) msg.obj;
                    if (DeviceSession.this.eventListener == null) return;
                    DeviceSession.this.eventListener.onDataReceived(preset);
                    break;
                case 30018:
                    SpeakerEqPreset speakerPreset = (SpeakerEqPreset) msg.obj;
                    if (DeviceSession.this.eventListener == null) return;
                    DeviceSession.this.eventListener.onDataReceived(speakerPreset);
                    break;
                case 30021:
                    String config = (String) msg.obj;
                    // Stored even when no listener is set, so getDeviceVersion still returns it.
                    session.deviceInfo = config;
                    if (DeviceSession.this.listener != null){
                        DeviceSession.this.listener.onMessage(session.deviceInfo);
                    }
                    break;
                case 30007:
                    Bundle extras = msg.getData();
                    String sn = extras.getString("sn");
                    String machineCode = extras.getString("machine_code");
                    SerialAuthenticator.checkSerialNumber(sn, machineCode, new OnResultListener() {
                        @Override
                        public void onResult(boolean result, String sn, String mkey) {
                        }
                    });
                    break;
                case 30008:
                    if (session.switchListener == null) return;
                    session.switchListener.onEnabledChanged((Boolean) msg.obj);
                    break;
                case 30012:
                    // The offset is set only on the first handshake and kept for later ones, so
                    // every reported time counts from the same base. The 30015 posted below fires
                    // after 1500 ms unless the handshake removes it.
                    if (PacketFactory.ntpOffset == 0) {
                        PacketFactory.ntpOffset = SystemClock.elapsedRealtime();
                    }
                    handshakeStep = 1;
                    Message msg2 = new Message();
                    msg2.what = 30013;
                    handler.sendMessageDelayed(msg2, 0);
                    handler.sendEmptyMessageDelayed(30015, 1500);
                    break;
                case 30013:
                    // Reports the milliseconds elapsed since ntpOffset. It then records the
                    // absolute send time that the next 30014 reply is measured against.
                    onStatusReport(0x16, (int) (SystemClock.elapsedRealtime() - PacketFactory.ntpOffset));
                    lastTimestamp = SystemClock.elapsedRealtime();
                    break;
                case 30014:
                    // Trace from step 1: three replies within 200 ms of the last 0x16 send raise
                    // the step to 2, 3 and 4, and each schedules another 0x16 report 100 ms later.
                    // The fourth reply then takes the step-4 branch and finishes.
                    if (handshakeStep < 4) {
                        // A reply more than 200 ms after the last send is late. It reports 0x19
                        // and restarts from 30012 after 100 ms, which resets the step to 1 and
                        // posts a fresh 1500 ms 30015.
                        if ((lastTimestamp != 0) && ((Long) msg.obj - lastTimestamp > 200)) {
                            onStatusReport(0x19, (int) ((Long) msg.obj - PacketFactory.ntpOffset));
                            handler.removeMessages(30015);

                            msg2 = new Message();
                            msg2.what = 30012;
                        } else {
                            // This stores a time relative to ntpOffset. The 30013 scheduled below
                            // then replaces it with an absolute send time.
                            lastTimestamp = ((Long) msg.obj - PacketFactory.ntpOffset);
                            onStatusReport(0x18, (int) ((Long) msg.obj - PacketFactory.ntpOffset));
                            handshakeStep++;
                            msg2 = new Message();
                            msg2.what = 30013;
                        }
                        handler.sendMessageDelayed(msg2, 100);

                    } else if (handshakeStep == 4) {
                        handler.removeMessages(30015);

                        // Zero turns off the late-reply check. The step becomes 5, so any further
                        // 30014 is ignored until the next 30012.
                        lastTimestamp = 0;
                        onStatusReport(0x19, (int) ((Long) msg.obj - PacketFactory.ntpOffset));
                        handshakeStep += 1;
                        String deviceName = "";
                        if (device != null) {
                            deviceName = device.getDeviceName();
                        }
                        // onStatus gets the current connected flag and the device name, or an
                        // empty name when no device is known.
                        if (DeviceSession.this.listener != null && notifyEnabled ){
                            DeviceSession.this.listener.onStatus(deviceName, connected);//交出控制权给调用者
                        }
                    }
                    break;
            }
        }
    };

    /**
     * sendCommand calls this for every command id before the command reaches the module, and only
     * ids 3 and 4 change anything here. Stopping removes any queued heartbeat and resets
     * PacketFactory's shared sequence number to 0.
     */
    private void onStreamStateChanged(int cmd) {
        // Start streaming
        if (3 == cmd) {
            streaming = true;
            handler.sendEmptyMessage(30004);

            // Stop streaming
        } else if (4 == cmd) {
            streaming = false;
            handler.removeMessages(30004);
            PacketFactory.sequenceNumber = 0;
        }
    }

    /**
     * One heartbeat step: it sends the encoded packet, then schedules the next 30004 after 500 ms.
     * The chain ends when the 30004 case sees streaming false or onStreamStateChanged(4) removes
     * the queued message.
     */
    private void startPolling() {

        if (frameBuilder == null) {
            frameBuilder = new HeartbeatPacket();
        }
        sendBytes(frameBuilder.encode(null));

        Message msg = new Message();
        msg.what = 30004;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Runs for message 30000, which the connection listener posts when the module reports a lost
     * connection. A non-empty device name is passed to DeviceSupport for its support checks.
     * onStatus is called when connected is false, and the handshake starts only when a name is
     * known.
     */
    private void handleConnected() {

        String deviceName = "";
        if (device != null) {
            deviceName = device.getDeviceName();
        }
        if (!TextUtils.isEmpty(deviceName)){
            DeviceSupport.getInstance().setDeviceName(deviceName);
        }
        if (DeviceSession.this.listener != null && connected == false){
            DeviceSession.this.listener.onStatus(deviceName, connected);//交出控制权给调用者
        }

        if (!TextUtils.isEmpty(deviceName)) {

            handler.sendEmptyMessageDelayed(30012, 0);
        }
    }

    private void startWorker() {

        // The loop ends when connected turns false or a sleep is interrupted. When not streaming,
        // it reads one packet every 30 ms. When streaming with JitterProvider enabled, it reads
        // back to back without sleeping. When streaming with JitterProvider disabled, it only
        // sleeps.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (connected) {

                        if (streaming == false) {
                            if (module != null) module.readPacket();
                        } else {
                            if (JitterProvider.getInstance().isEnabled()) {
                                if (module != null) module.readPacket();
                                continue;
                            }
                        }
                        Thread.sleep(30);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        });

        // The one-argument android.os.Process.setThreadPriority changes the calling thread, the
        // one running startWorker. The worker itself gets Java's MAX_PRIORITY on the next line.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        workerThread.setPriority(Thread.MAX_PRIORITY);
        workerThread.start();
    }

    private void sendInitCommand() {
        byte[] buffer = new byte[]{-1, 0x5a, 0, 0x1b, 0x40, 0, 0, 1, 0x4b, 0x40, 0x40, 0, 0x11, -22, 0, 0, 5, 0,
                0, 1, 0, 6, 0, 1, 0, 0x5d, 0x3e};
        // Both checksum bytes are recomputed over the given ranges before sending, so the literal
        // values at index 8 and at the last index are replaced.
        buffer[8] = ByteUtils.computeChecksum(buffer, 0, 8);
        buffer[buffer.length - 1] = ByteUtils.computeChecksum(buffer, 9, buffer.length - 1);
        sendBytes(buffer);
    }

    private void sendBytes(byte[] buffer) {

        if (module != null) {
            module.writePacket(buffer);
        }
    }

    /**
     * Builds the module and takes its version info as the session's device. That same device
     * object is shared with PacketHandlerFactory and is reset, not replaced, on each connection
     * change.
     */
    public DeviceSession() {
        module = new SwissModuleImpl();
        device = module.getVersionInfo();

        PacketHandlerFactory.getInstance().setDependencies(device, module.getTimeSink(), handler);

        // Both connect and disconnect reset the device info and time sink before any message is
        // posted.
        module.setStateListener(new ConnectionStateListener() {
            @Override
            public void onConnectionChanged(boolean enabled) {

                SdkLog.error("SocketConnect", "connected = " + enabled);
                connected = enabled;

                device.reset();
                module.getTimeSink().release();

                // Connect posts 30003 after 500 ms for the init frame and the worker. Disconnect
                // posts 30000 at once for handleConnected.
                if (enabled == true) {
                    handler.sendEmptyMessageDelayed(30003, 500);
                } else {
                    handler.sendEmptyMessage(30000);
                }
            }
        });
    }

    @Override
    public void onConnectionChanged(boolean enabled) {

        // Ignored while disconnected. Otherwise it stores whether the handshake's end may call
        // onStatus, and it restarts the handshake from step 1.
        if (connected == true) {
            notifyEnabled = enabled;
            Message msg = new Message();
            msg.what = 30012;
            handler.sendMessageDelayed(msg, 0);
        }

    }

    @Override
    public void setStartStopListener(OnStartStopListener listener) {
        this.statusCallback = listener;
    }

    @Override
    public void setSampleRate(int sampleRate) {
        if (module != null){
            module.setSampleRate(sampleRate);
        }
    }

    @Override
    public void setChannelCount(int channelCount) {
        if (module != null){
            module.setChannelCount(channelCount);
        }
    }

    /**
     * Returns 0 when there is no module or no time sink.
     */
    @Override
    public long getBufferedTime() {

        if (module != null && module.getTimeSink() != null){
           return module.getTimeSink().getHandle();
        }
        return 0;
    }

    /**
     * Returns null while suspended, while disconnected or without a module. Synchronized, so only
     * one caller reads audio at a time.
     */
    @Override
    public synchronized byte[] getRawData() {
        // suspended is checked first, so no audio is read during a firmware transfer even while
        // connected.
        if (suspended) return null;

        if (connected == false || module == null) return null;
        return module.readAudio();
    }

    /**
     * Every outgoing command passes through here, including firmware chunks and status reports.
     * With no module, both the command and its streaming-state change are skipped.
     */
    protected<T> void sendCommand(int id, T payload) {
        if (module != null){
            onStreamStateChanged(id);
            module.sendCommand(id, payload);
        }
    }

    /**
     * Each listener field is written only by its setter and read by the handler case that matches
     * it. A null field means that event is dropped.
     */
    protected OnLevelListener levelListener;
    protected OnIndexListener sensitivityListener;
    protected OnEnabledListener switchListener;
    protected OnVolumeListener volumeListener;
    protected OnSwitchListener jackListener;
    protected OnToggleListener micListener;
    protected OnDataListener eventListener;
    protected OnRecordingListener statusListener;
    protected OnMuteListener monitorListener;
    protected OnEventListener listener;
    protected OnStartStopListener statusCallback;

    private FileTransfer firmwareTransfer;
    /**
     * True from the start of a firmware transfer until its end. While true, startStreaming,
     * stopStreaming, connect, getRawData and startFirmwareUpdate return early, but disconnect and
     * the setters still run.
     */
    private boolean suspended = false;

    @Override
    public void setSaveThreshold(long time) {
        if (null != module)
            module.setSaveThreshold(time);
    }

    @Override
    public void setPlayerListener(OnLevelListener listener) {
        levelListener = listener;
    }

    @Override
    public void setRecordListener(OnIndexListener listener) {
        sensitivityListener = listener;
    }

    @Override
    public void setSpeakerEnabled(boolean enabled) {
        // Shared JitterProvider singleton. While streaming, the worker loop reads packets only
        // when this is enabled.
        JitterProvider.getInstance().setEnabled(enabled);
    }

    @Override
    public void setEncodeEnabled(boolean enabled) {
        if (null != module)
            module.setEncodeEnabled(enabled);
    }

    @Override
    public void setCommand(EventType command) {
        // Passes through onStatusReport as status 99. That id has no entry in DeviceSupport's map,
        // so it is never filtered.
        onStatusReport(99, command.getValue());
    }

    @Override
    public void setEnabledListener(OnEnabledListener listener) {
        switchListener = listener;
    }

    @Override
    public void setVolumeListener(OnVolumeListener listener) {
        volumeListener = listener;
    }

    @Override
    public void setMuteListener(OnMuteListener listener) {
        monitorListener = listener;
    }

    @Override
    public void setRecordingListener(OnRecordingListener listener) {
        statusListener = listener;
    }

    @Override
    public void setDataListener(OnDataListener listener) {
        eventListener = listener;
    }

    @Override
    public void setToggleListener(OnToggleListener listener) {
        micListener = listener;
    }

    @Override
    public void setSwitchListener(OnSwitchListener listener) {
        jackListener = listener;
    }

    @Override
    public void setEventListener(OnEventListener listener) {
        // Qualified so the field is assigned, not the parameter of the same name.
        DeviceSession.this.listener = listener;
    }

    @Override
    public void startFirmwareUpdate(String path, OnProgressListener listener) {
        // While suspended, or without a listener, this returns with no callback, so a second
        // update cannot start during a transfer.
        if (suspended || null == listener) return;

        // Refused while streaming, and for device names that DeviceSupport does not list for
        // firmware update.
        if (streaming) {
            listener.onProgress(ProgressResult.STATE_ERROR);
            return;
        }

        if (DeviceSupport.getInstance().isDfuUnsupported()) {
            listener.onProgress(ProgressResult.NO_SUPPORT);
            return;
        }

        // Each call replaces the previous transfer, so stopFirmwareUpdate only stops the
        // latest one.
        firmwareTransfer = new FileTransfer();
        firmwareTransfer.setTransferParams(this, path, listener);
        firmwareTransfer.setFinishListener(new FileTransfer.TransferCallback() {
            @Override
            public void onTransferFinished(boolean success) {
                // A transfer that starts sets the session to suspended, and its end clears it.
                suspended = success;
            }
        });
        firmwareTransfer.startTransfer();
    }

    @Override
    public void setByteCounters(long totalBytes, long sentBytes) {
        if (null != module) {
            module.setByteCounters(totalBytes, sentBytes);
        }
    }

    @Override
    public void startStreaming(BitrateMode mode) {
        if (suspended) return;

        // The caller's mode is sent only with a connected headset, a known device, and firmware
        // that Utils.compareVersions places at or above 0.4.9; otherwise 0 is sent. Command 3 also
        // starts the heartbeat through sendCommand.
        sendCommand(3, module.isHeadsetConnected() && null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? mode.getValue() : 0);
    }

    @Override
    public void stopStreaming(BitrateMode mode) {
        if (suspended) return;

        // Command 4 stops the heartbeat and resets the packet sequence number. The payload follows
        // the same rule as startStreaming.
        sendCommand(4, module.isHeadsetConnected() && null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? mode.getValue() : 0);
    }

    @Override
    public void connect() {
        if (suspended) return;

        if (null != module) {
            module.connect(500L);
        }
    }

    @Override
    public void disconnect() {
        // Not gated by suspended, unlike connect.
        if (null != module) {
            module.disconnect();
        }
    }

    @Override
    public void startStreaming() {
        if (suspended) return;

        // HIGH_BITRATE's value is sent only when a device is known and its firmware is at least
        // 0.4.9; otherwise 0.
        sendCommand(3, null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? BitrateMode.HIGH_BITRATE.getValue() : 0);
    }

    @Override
    public void stopStreaming() {
        if (suspended) return;

        // Only the payload depends on the version check, so command 4 still clears streaming when
        // no device is known.
        sendCommand(4, null != device && (Utils.compareVersions(device.getFirmwareVersion(), "0.4.9") >= 0) ? BitrateMode.HIGH_BITRATE.getValue() : 0);
    }

    @Override
    public void stopFirmwareUpdate() {
        if (null != firmwareTransfer)
            firmwareTransfer.stopTransfer();
    }

    @Override
    public DeviceInfo getDevice() {
        return device;
    }

    @Override
    public boolean isAlayaDevice() {
        // True when the device name contains any of a fixed set of substrings. contains matches
        // anywhere in the name, so a longer name that includes one of them also counts.
        return null != device && !TextUtils.isEmpty(device.getDeviceName()) &&
                (device.getDeviceName().contains("Acme ALAYA Pro") || device.getDeviceName().contains("Acme ALAYA")
                        || device.getDeviceName().contains("Acme SMIC") || device.getDeviceName().contains("Acme SOLO")
                        || device.getDeviceName().contains("\u661f\u6cb3K\u6b4c") || device.getDeviceName().contains("SmartMike+") || device.getDeviceName().contains("AudioWow"));
    }

    @Override
    public boolean isDeviceReady() {
        // Reports connected alone and does not wait for the handshake to finish.
        return connected;
    }

    @Override
    public String getDeviceVersion() {
        return deviceInfo;
    }


    @Override
    public void onStatusReport(int status, int code) {
        // A status that has an entry in DeviceSupport's map is dropped when the current device
        // name is not in its list; any other status passes. For example, 100 and 101 have entries,
        // while 99, 2 and 0 do not.
        if (DeviceSupport.getInstance().isModelUnsupported(status)) return;

        if (100 == status) {
            // Shifts the code into the high nibble and keeps one byte. For example, 5 becomes
            // 0x50, while 0x11 becomes 0x110 & 0xff = 0x10, so bits above the low four are lost.
            code = code << 4 & 0xff;
        } else if (101 == status) {
            // REVERT restores the last remembered mode instead of being stored itself
            if (EffectCommand.REVERT.getValue() == code) {
                // With no mode remembered (mode <= 0), REVERT is sent unchanged.
                if (mode > 0) {
                    code = mode;
                }
            } else if (code != EffectCommand.DEVOCAL_OPEN.getValue()) {
                // DEVOCAL_OPEN is sent but not remembered, so a later REVERT never restores it.
                mode = code;
            }
        }

        // The status id doubles as the command id, so statuses 3 and 4 would also switch streaming
        // in onStreamStateChanged.
        sendCommand(status, code);
    }
}
