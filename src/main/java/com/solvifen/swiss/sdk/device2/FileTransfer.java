/*
 * Sends a firmware file to the device in 128-byte chunks through DeviceSession.sendCommand,
 * summing the sent bytes as unsigned values and sending that sum with command 2 at the end. The
 * first attempt runs timedSendRunnable on TaskExecutor and registers this object as
 * PacketHandlerFactory's DFU listener, so onProgress reports progress and detects the end. A
 * watchdog on timeoutHandler, pushed back by each onProgress, gives up after 18 s without one and
 * retries once through sendRunnable, which paces chunks and reports progress itself.
 * finishListener hears true when sending begins and false when an attempt ends, fails, times out
 * or is stopped.
 */
package com.solvifen.swiss.sdk.device2;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solvifen.swiss.core.model.ProgressResult;
import com.solvifen.swiss.listener.OnProgressListener;
import com.solvifen.swiss.sdk.module.packet.ProgressListener;
import com.solvifen.swiss.sdk.protocol2.PacketHandlerFactory;
import com.solvifen.alaya.util.TaskExecutor;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.util.IoUtils;
import com.solvifen.swiss.sdk.util.Validators;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileTransfer implements ProgressListener {
    private DeviceSession sender;
    private String filePath;
    private OnProgressListener progressListener;
    private int checksum = 0;
    private int sentCount = 0;
    private long totalBytes;
    private TransferCallback finishListener;
    private FileInputStream inputStream = null;
    /**
     * Static, so it is shared by every FileTransfer. It is 1 from startTransfer until onProgress
     * sees the last byte, and setTransferParams resets it to 0.
     */
    public static int mode = 0;//1表示正在升级，0表示没有升级
    private final int timeoutMs = 0;
    /**
     * True for the first, timed attempt. The watchdog clears it before the single paced retry and
     * nothing sets it back, so each FileTransfer retries at most once.
     */
    private boolean useTimer = true;
    /**
     * Cleared by stopTransfer, the watchdog, failures and the end of the paced path. Both send
     * loops check it before each chunk.
     */
    private boolean running = false;
    private long lastActivity = 0;
    private File file;

    /**
     * new Handler() binds to the looper of the thread that constructs this object, which is the
     * caller of DeviceSession.startFirmwareUpdate.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A timeout after the transfer already stopped is ignored. Otherwise it reports
            // TIME_OUT and ends this attempt before any retry, so the finish listener hears false,
            // then true again from startTransfer.
            if (running == false) return;
            progressListener.onProgress(ProgressResult.TIME_OUT);
            if (finishListener != null) finishListener.onTransferFinished(false);
            running = false;
            if (useTimer == true) {
                useTimer = false;
                startTransfer();
            }
        }
    };

    public interface TransferCallback {
        void onTransferFinished(boolean enabled);
    }

    private boolean checkFile() {
        if (filePath == null || "".equals(filePath)) {
            progressListener.onProgress(ProgressResult.NO_FILE);
            return false;
        }
        file = new File(filePath);
        if (file == null || file.exists() == false) {
            progressListener.onProgress(ProgressResult.NO_FILE);
            return false;
        }
        return true;
    }

    @Override
    public void onProgress(long progress) {
        // Each report pushes the 18 s deadline back by removing the pending message and posting a
        // new one.
        timeoutHandler.removeMessages(0);

        lastActivity = System.currentTimeMillis();

        timeoutHandler.sendEmptyMessageDelayed(0, 18000);

        // Progress equal to totalBytes while mode is 1 completes the transfer here. That final
        // value is not forwarded, since mode is then 0, and a report that overshoots totalBytes
        // never matches.
        if (mode == 1 && progress == totalBytes) {

            sender.sendCommand(2, Integer.valueOf(checksum));

            mode = 0;
            progressListener.onProgress(ProgressResult.SUCCESS);
            timeoutHandler.removeMessages(0);
            if (finishListener != null) finishListener.onTransferFinished(false);
        }

        if (progressListener == null || mode != 1) return;
        progressListener.onProgress(progress, totalBytes);
    }

    public void setFinishListener(TransferCallback callback) {
        this.finishListener = callback;
    }

    public void setTransferParams(DeviceSession sender, String path, OnProgressListener callback) {
        this.sender = sender;
        filePath = path;
        progressListener = callback;
        mode = 0;
    }

    public void startTransfer() {

        // Reset on every start, including the retry, so the paced retry's checksum covers only the
        // bytes it sends.
        checksum = 0;
        sentCount = 0;

        if (Validators.bothNotNull(sender,progressListener) == false) return;

        // A missing path or file reports NO_FILE and returns before running, mode or the finish
        // listener change, so the session does not become suspended.
        if (checkFile() == true) {

            running = true;

            mode = 1;
            if (finishListener != null) {
                finishListener.onTransferFinished(true);
            }

            if (useTimer == true) {
                PacketHandlerFactory.getInstance().setDfuListener(FileTransfer.this);
                TaskExecutor.getInstance().execute(timedSendRunnable);
            } else {
                // The paced retry unregisters this object from PacketHandlerFactory, since it
                // reports progress itself.
                PacketHandlerFactory.getInstance().setDfuListener((ProgressListener) null);
                TaskExecutor.getInstance().execute(sendRunnable);
            }
        }
    }

    public void stopTransfer() {
        // Only clears running; the active loop stops before its next chunk, and the runnable's own
        // cleanup closes the stream.
        running = false;
        if (finishListener != null) finishListener.onTransferFinished(false);
    }

    private Runnable sendRunnable = new Runnable() {
        public void run() {
            try {
                IoUtils.close(inputStream);
                inputStream = null;
                // Status ids 2 and 0 have no entry in DeviceSupport's map, so these reports always
                // reach the module. Each one is followed by a 6 s wait, and the checksum here is
                // still 0 after startTransfer.
                sender.onStatusReport(2, checksum);
                SystemClock.sleep(6000);

                inputStream = new FileInputStream(filePath);

                byte[] head = new byte[20];
                inputStream.read(head, 0, head.length);
                // The first 20 bytes are reversed and decoded into totalBytes. The chunk reads
                // continue after them, so the header itself is not sent.
                head = ByteUtils.reverse(head);
                totalBytes = ByteUtils.readUnsignedLong(head, 0, 3);

                int bufSize = 128;
                byte[] buffer = new byte[bufSize];

                sender.onStatusReport(0, (int) totalBytes);
                SystemClock.sleep(6000);

                long sendLen = 0;
                int size = 0;
                while (sendLen < totalBytes && running == true) {

                    // Full 128-byte chunks go out from the shared buffer, and the last chunk gets
                    // an array of its exact size. Example: totalBytes 300 sends 128, 128, then 44.
                    if (totalBytes - sendLen > bufSize) {
                        // Read bytes
                        size = inputStream.read(buffer, 0, bufSize);
                        if (size < 0) throw new EOFException();

                        sender.sendCommand(0x1, buffer);

                    } else {
                        size = inputStream.read(buffer, 0, (int) (totalBytes - sendLen));
                        if (size < 0) throw new EOFException();

                        byte[] remained = new byte[size];
                        System.arraycopy(buffer, 0, remained, 0, size);

                        sender.sendCommand(0x1, remained);
                    }

                    // Adds each byte as an unsigned value from 0 to 255 to an int sum. For
                    // example, bytes 0xFF and 0x01 add 256.
                    for (int i = 0; i < size; i++) {
                        checksum += buffer[i] & 0xff;
                    }

                    sendLen += size;

                    // Waits 40 ms between chunks and reports progress here, because this path does
                    // not use device reports.
                    SystemClock.sleep(40);

                    progressListener.onProgress(sendLen, totalBytes);
                }

                // A stopped transfer skips the final command and reports nothing more.
                if (running == true) {

                    sender.sendCommand(2, Integer.valueOf(checksum));

                    progressListener.onProgress(ProgressResult.SUCCESS);

                    if (finishListener != null) {
                        finishListener.onTransferFinished(false);
                    }
                }

            } catch (IOException e) {
                running = false;
                e.printStackTrace();
                IoUtils.close(inputStream);
                if (progressListener != null) {
                    progressListener.onProgress(ProgressResult.FAIL);
                }
                if (finishListener != null) {
                    finishListener.onTransferFinished(false);
                }
            } finally {
                running = false;
                if (mode == 1) IoUtils.close(inputStream);
            }
        }
    };

    private Runnable timedSendRunnable = new Runnable() {
        public void run() {
            try {
                IoUtils.close(inputStream);
                inputStream = null;

                inputStream = new FileInputStream(filePath);

                byte[] head = new byte[20];
                inputStream.read(head, 0, head.length);
                head = ByteUtils.reverse(head);
                totalBytes = ByteUtils.readUnsignedLong(head, 0, 3);

                int bufSize = 128;
                byte[] buffer = new byte[bufSize];

                sender.onStatusReport(0, (int) totalBytes);
                SystemClock.sleep(6000);
                // Armed only after the header report and the 6 s wait. From then on, each
                // onProgress pushes it back.
                timeoutHandler.sendEmptyMessageDelayed(0, 18000);

                long sendLen = 0;
                int size = 0;
                // mode is a shared static, so any path that resets it to 0 before this point skips
                // sending entirely.
                if (mode == 1) {

                    // Ends too once the watchdog has handed the file to the paced retry.
                    while (sendLen < totalBytes && running == true && useTimer == true) {

                        if (totalBytes - sendLen > bufSize) {
                            // Read bytes
                            size = inputStream.read(buffer, 0, bufSize);
                            if (size < 0) throw new EOFException();

                            sender.sendCommand(0x1, buffer);

                        } else {
                            size = inputStream.read(buffer, 0, (int) (totalBytes - sendLen));
                            if (size < 0) throw new EOFException();

                            byte[] remained = new byte[size];
                            System.arraycopy(buffer, 0, remained, 0, size);

                            sender.sendCommand(0x1, remained);
                        }

                        // The watchdog has handed the file to the paced retry: this chunk no longer
                        // counts, and the retry's sum starts clean.
                        if (useTimer == false) break;

                        for (int i = 0; i < size; i++) {
                            checksum += buffer[i] & 0xff;
                        }

                        sendLen += size;
                        // Waits 20 ms between chunks. This path reports no progress itself and
                        // leaves both progress and the final command to onProgress.
                        SystemClock.sleep(20);
                    }
                }

            } catch (IOException e) {
                // After the watchdog's handover the retry closed this stream; the flags are its own.
                if (useTimer == false) return;
                running = false;
                e.printStackTrace();
                IoUtils.close(inputStream);
                if (progressListener != null) {
                    progressListener.onProgress(ProgressResult.FAIL);
                }
                if (finishListener != null) {
                    finishListener.onTransferFinished(false);
                }
            } finally {
                // running stays set after the last chunk: the final report (mode 0) or the
                // watchdog ends this path. After the handover the stream is the retry's.
                if (mode == 1 && useTimer == true) IoUtils.close(inputStream);
            }
        }
    };
}
