/*
 * Extracts a serial number and a machine code from an SN authentication packet whose bytes 17–18
 * equal 28, and posts them to the Handler. Report packets send only the serial number as obj. The
 * other SN authentication types send both values inside a Bundle under the keys "sn" and
 * "machine_code".
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.util.Utils;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

import java.util.Arrays;

/**
 * 获取SN码认证
 */
public class SnAuthHandler implements PacketHandler {
    //Hander传递之消息
    private Handler handler;

    //依赖注入
    public SnAuthHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {

        // Packets with any other value at bytes 17–18 are ignored.
        if (ByteUtils.readInt(src, 17, 18) == 28) {
            // The serial number is the 16 bytes at offsets 21–36. The machine code follows as 4-,
            // 2- and 2-byte pieces that are converted separately and concatenated.
            byte[] snBytes = Arrays.copyOfRange(src, 21, 37);
            byte[] machineCode1 = Arrays.copyOfRange(src, 37, 41);
            byte[] machineCode2 = Arrays.copyOfRange(src, 41, 43);
            byte[] machineCode3 = Arrays.copyOfRange(src, 43, 45);
            String sn = Utils.bytesToString(snBytes);
            String mac = Utils.bytesToString(machineCode1) + Utils.bytesToString(machineCode2) + Utils.bytesToString(machineCode3);
            if (context.commandType == MessageType.SN_AUTH_REPORT) {
                Message message = new Message();
                message.what = 30021;
                message.obj = sn;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 30007;
                Bundle bundle = new Bundle();
                bundle.putString("sn", sn);
                bundle.putString("machine_code", mac);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }

        return null;
    }

}
