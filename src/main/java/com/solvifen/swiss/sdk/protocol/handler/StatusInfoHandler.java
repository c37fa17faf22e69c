/*
 * Walks the state-report area that starts at byte 17 as a chain of sub-packets. Each sub-packet
 * has a two-byte length that counts its own header, a two-byte report type at 2–3, and a value
 * filling the rest. Battery reports become a 0–100 level that is posted only when it changes, and
 * A2DP reports become a streaming flag. The last battery level is kept in the static
 * PacketHandlerFactory.lastBatteryLevel, so it survives across the fresh handler created for each
 * packet.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.protocol.Protocol.ReportType;
import com.solvifen.swiss.sdk.protocol.Protocol.StreamState;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;
import com.solvifen.swiss.sdk.protocol2.PacketHandlerFactory;

/**
 * 设备状态信息
 */

public class StatusInfoHandler implements PacketHandler {
    //消息依赖注入
    private Handler handler;

    public StatusInfoHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        //初始化数据区
        byte[] payload = new byte[src.length - 17];
        //将报文数据区拷贝到payload，从src下标17开始，长度为payload的长度。
        System.arraycopy(src, 17, payload, 0, payload.length);
        /***********  state-report-packet   *********/
        //初始化偏移量，用来计算报文的缓冲区
        int offset = 0;
        //当偏移量小于数据区长度时，进行循环解包
        for (; offset < payload.length - 1; ) {
            /*******  state report packet len   *******/
            //读取偏移量偏移后前两个字节代表的长度
            int len = ByteUtils.readInt(payload, offset, offset + 1);
            //长度无效或超出数据区剩余长度时停止解包
            if (len <= 0 || len > payload.length - offset) {
                // Prevents a zero length from looping forever and a too-large length from copying
                // past the end.
                break;
            }
            //新建一个内部包来接受拷贝的内部数据
            byte[] bytes = new byte[len];
            //将payload中从offset开始、长度为len的数据拷贝到bytes
            System.arraycopy(payload, offset, bytes, 0, len);
            //判断拷贝的数据包种类
            if (ByteUtils.readInt(bytes, 2, 3) == ReportType.BAT_LEVEL.getCode()) {
                //电池电压
                final int batMvol = ByteUtils.readInt(bytes, 4, len - 1) - 3400;
                // 不高于3400mV显示0%
                int batLevel = 0;
                // Maps 3400–4250 mV linearly onto 0–100; for example, 3825 mV gives 425, and
                // 100*425/850 = 50.
                if (batMvol > 0) {
                    //不低于4250mV显示100%
                    if (batMvol >= 850) {
                        batLevel = 100;
                    }
                    else {
                        //如果电压在3400-4250，则按比例换算百分比
                        batLevel = 100 * batMvol / 850;
                    }
                }
                //防止电量重复上报
                if (batLevel > 0 && PacketHandlerFactory.lastBatteryLevel != batLevel) {
                    // A computed level of 0 is never posted, and an unchanged level is posted only
                    // once.
                    PacketHandlerFactory.lastBatteryLevel = batLevel;
                    Message message = Message.obtain();
                    message.arg1 = batLevel;
                    message.what = 30001;
                    handler.sendMessage(message);
                }
            } else if (ByteUtils.readInt(bytes, 2, 3) == ReportType.A2DP_STATUS.getCode()) {
                // A2DP状态
                int a2dpStatus = ByteUtils.readInt(bytes, 4, len - 1);
                //设置一个Handle消息
                Message message = Message.obtain();
                // obj is true only when the value equals the STREAMING code.
                message.what = 30022;
                message.obj = a2dpStatus == StreamState.STREAMING.getCode() ? true : false;
                handler.sendMessage(message);
            } else if (ByteUtils.readInt(bytes, 2, 3) == ReportType.NTP_LOCAL_TIME.getCode()) {

            }
            // Advances by the sub-packet's full length; the loop ends once fewer than two bytes
            // remain.
            offset += len;
        }

        return null;
    }

}
