/*
 * Decodes a DSP settings packet into up to four Messages on the injected Handler. The sound-effect
 * preset and the reverb ratio are each sent only when their parameter code is found at its fixed
 * offset. The DSP status byte, and the on/off flag derived from it, are sent for every packet.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.protocol.SwitchState;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

import java.util.Arrays;

/**
 * DSP功能处理器
 */

public class EffectParamHandler implements PacketHandler {
    //接口依赖注入
    private Handler handler;

    public EffectParamHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        /********* 音效预设 *********/
        if (DspParam.SOUND_EFFECT.getCode() == ByteUtils.readInt(src, 37, 38)) {
            // The preset code is checked at bytes 37–38, and its value is read from 39–40.
            Message message = new Message();
            message.what = 30005;
            message.obj = ByteUtils.readInt(src, 39, 40);
            handler.sendMessage(message);
        }

        /********* 混响比例 *********/
        if (DspParam.REVB_RATIO.getCode() == ByteUtils.readInt(src, 19, 20)) {
            // Independent of the preset check; both can fire for one packet.
            Message message = new Message();
            message.what = 30006;
            message.obj = ByteUtils.readInt(src, 21, 22);
            handler.sendMessage(message);
        }

        /********* DSP状态 *********/
        byte []payload = Arrays.copyOfRange(src, 34, 35);
        Message message = new Message();
        // Single-byte read of offset 34, giving a value from 0 to 255.
        int ret = ByteUtils.readInt(payload, 0, 0);
        message.what = 30009;
        message.obj = ret;
        handler.sendMessage(message);

        /********* DSP开关 *********/
        Message messageAll = new Message();
        // ret >> 6 keeps the top two bits of the status byte; for example, 0xC5 gives 3, which is
        // compared with the OPEN state value.
        messageAll.what = 30008;
        messageAll.obj = ((byte) ((ret >> 6) & 0xff) == SwitchState.OPEN.getValue()) ? true : false;  // 音效状态
        handler.sendMessage(messageAll);

        return null;
    }
}
