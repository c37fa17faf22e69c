/*
 * Fills the shared DeviceInfo from a version packet with commandId 60. It first maps a device
 * model code to a name, then formats six two-byte version fields as "major.minor.patch". An empty
 * Message is posted once all fields are set.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.sdk.device.DeviceNames;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 版本信息
 */

public class VersionInfoHandler implements PacketHandler {
    private DeviceInfo deviceInfo;
    private Handler handler;

    public VersionInfoHandler(DeviceInfo deviceInfo, Handler handler) {
        this.deviceInfo = deviceInfo;
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        // Other command ids, and a null DeviceInfo, leave the packet unused.
        if(deviceInfo != null && 60 == context.commandId) {
            // 包头偏移到数据区，无符号本地整型
            //设备型号
            int deviceMode = ByteUtils.readInt(src, 21, 22);
            deviceInfo.setDeviceName(DeviceNames.getDeviceName(deviceMode));

            // Version fields sit six bytes apart, at 27, 33, 39, 45, 51 and 57, and each is read
            // as two bytes; for example, 0x1203 formats as "1.2.3".
            int mVer = ByteUtils.readInt(src, 27, 28);
            //将MVer数值转为"x.x.x"格式
            deviceInfo.setMVersion(ByteUtils.versionToString((short) (mVer & 0xffff)));

            int tVer = ByteUtils.readInt(src, 33, 34);
            deviceInfo.setTVersion(ByteUtils.versionToString((short) (tVer & 0xffff)));

            int kVer = ByteUtils.readInt(src, 39, 40);
            deviceInfo.setKVersion(ByteUtils.versionToString((short) (kVer & 0xffff)));

            int btVer = ByteUtils.readInt(src, 45, 46);
            deviceInfo.setBtVersion( ByteUtils.versionToString((short) (btVer & 0xffff)));

            int hwVer = ByteUtils.readInt(src, 51, 52);
            deviceInfo.setHwVersion(ByteUtils.versionToString((short) (hwVer & 0xffff)));

            int swVer = ByteUtils.readInt(src, 57, 58);
            deviceInfo.setSwVersion(ByteUtils.versionToString((short) (swVer & 0xffff)));

            // Sent only after every setter above has run.
            handler.sendEmptyMessage(30000);
        }

        return null;
    }
}
