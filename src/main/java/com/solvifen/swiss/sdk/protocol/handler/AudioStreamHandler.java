/*
 * Turns an incoming audio packet into a raw audio byte array and, for timestamped audio, repairs
 * the 32-bit counter at offset 17 and forwards the resulting time to the NativeHandle. The device
 * info decides which repair path runs. Firmware newer than 0.4.25 gets its top byte adjusted by
 * how many wrap periods have passed since PacketFactory.ntpOffset. Older or unknown firmware has a
 * fixed constant added until the counter is non-negative. The repaired counter is written back
 * into the source array before the audio bytes are copied out, so callers holding src also see the
 * new value.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.SystemClock;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.util.Utils;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.session.NativeHandle;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 音频流处理器
 */

public class AudioStreamHandler implements PacketHandler {
    //接口依赖注入
    private DeviceInfo deviceInfo;
    //NTP依赖注入
    private NativeHandle timeSink;
    //回绕周期72分钟（毫秒）
    private int wrapPeriod = (72 * 60 * 10_00);

    //构造方法依赖注入
    public AudioStreamHandler(NativeHandle timeSink, DeviceInfo deviceInfo) {
        // Either argument may be null; handle checks both before using them.
        this.timeSink = timeSink;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        //声明数据起始位置和长度
        int srcPos = 17;
        // Stays 0 for unrecognised command types, so those yield an empty array.
        int audioLength = 0;

        //获取音频数据长度
        if (MessageType.AUDIO_STREAM_VER == context.commandType) {
            //包头偏移到计数值数据区，无符号本地整型
            //4共4字节
            byte[] snBytes = new byte[4];
            //计数值起始位置为数组下标17，目标数组为snBytes，从0开始拷贝，拷贝数据的长度为4
            System.arraycopy(src, 17, snBytes, 0, 4);
            // Big-endian assembly of bytes 17–20; a value with its top bit set comes out negative,
            // and that is what triggers the repair below.
            int millisecond_32 = (0x000000FF & (snBytes[3] & 0x00FF))
                    | (0x0000FF00 & ((snBytes[2] << 8) & 0x0000FF00))
                    | (0x00FF0000 & ((snBytes[1] << 16) & 0x00FF0000))
                    | (0xFF000000 & ((snBytes[0] << 24) & 0xFF000000));

            if (deviceInfo != null && Utils.compareVersions(deviceInfo.getFirmwareVersion(), "0.4.25") > 0) {
                if (millisecond_32 < 0) {
                    snBytes[0] = (byte) ((0xFF000000 & millisecond_32) >> 24);
                    snBytes[1] = (byte) ((0x00FF0000 & millisecond_32) >> 16);
                    snBytes[2] = (byte) ((0x0000FF00 & millisecond_32) >> 8);
                    snBytes[3] = (byte) (0x000000FF & millisecond_32);
                    // Counts whole 4,320,000 ms periods since the NTP offset; for example,
                    // 10,000,000 ms elapsed gives 2, which falls in the first group.
                    int time = (int) ((SystemClock.elapsedRealtime() - PacketFactory.ntpOffset) / wrapPeriod);
                    switch (time) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            // Only a top byte of 0xFF is replaced; for example, counter 0xFF001234
                            // in period 2 becomes 0x00001234 = 4660. Period 0 and periods above 12
                            // leave it unchanged.
                            if ((snBytes[0] & 0xFF) == 0xFF)
                                snBytes[0] = 0;
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            if ((snBytes[0] & 0xFF) == 0xFF) {
                                snBytes[0] = 1;
                            }
                            break;
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                            if ((snBytes[0] & 0xFF) == 0xFF) {
                                snBytes[0] = 2;
                            }
                            break;
                        default:
                            break;
                    }
                    millisecond_32 =
                            (0x000000FF & (snBytes[3] & 0x00FF))
                                    | (0x0000FF00 & ((snBytes[2] << 8) & 0x0000FF00))
                                    | (0x00FF0000 & ((snBytes[1] << 16) & 0x00FF0000))
                                    | (0xFF000000 & ((snBytes[0] << 24) & 0xFF000000));
                    System.arraycopy(snBytes, 0, src, 17, 4);
                }

            } else {
                // Adds 4294967 per pass until the value is non-negative, writing each step back to
                // src; for example, -1000 becomes 4293967 after one pass.
                while (millisecond_32 < 0) {
                    // 修改数值
                    millisecond_32 += 4294967;
                    snBytes[0] = (byte) ((0xFF000000 & millisecond_32) >> 24);
                    snBytes[1] = (byte) ((0x00FF0000 & millisecond_32) >> 16);
                    snBytes[2] = (byte) ((0x0000FF00 & millisecond_32) >> 8);
                    snBytes[3] = (byte) (0x000000FF & millisecond_32);
                    // 写回
                    System.arraycopy(snBytes, 0, src, 17, 4);
                }
            }

            // Both audio types drop 6 bytes from the payload length; a payload under 6 makes the
            // array size negative and throws NegativeArraySizeException.
            audioLength = context.payloadLength - 6;
            if (timeSink != null) {
                timeSink.setHandle(millisecond_32 + PacketFactory.ntpOffset);
            }
        } else if (MessageType.AUDIO_STREAM == context.commandType) {
            audioLength = context.payloadLength - 6;
            if (timeSink != null) {
                timeSink.setHandle(0L);
            }
        } else {
            srcPos = 0;
        }

        byte[] dst = new byte[audioLength];

        // The copy starts at offset 17, so for AUDIO_STREAM_VER the returned bytes begin with the
        // counter as rewritten above.
        System.arraycopy(src, srcPos, dst, 0, dst.length);

        return dst;
    }
}
