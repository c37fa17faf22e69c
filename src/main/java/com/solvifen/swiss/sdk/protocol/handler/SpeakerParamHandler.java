/*
 * Reports the speaker EQ preset. When the parameter id is SYS_PRESET_EQ and the operation mode at
 * bytes 19–20 is 3, the code at bytes 21–22 becomes a SpeakerEqPreset posted to the Handler.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.core.type.SpeakerEqPreset;
import com.solvifen.swiss.sdk.protocol.Protocol.SpeakerParam;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 获得扬声器均衡模式
 */

public class SpeakerParamHandler implements PacketHandler {
    //Hander传递之消息
    private Handler handler;

    //依赖注入
    public SpeakerParamHandler(Handler handler) {
        this.handler = handler;
    }


    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        // The parameter comes from the packet context, not from the payload.
        SpeakerParam param = SpeakerParam.fromCode(context.paramId);

        int operateMode = ByteUtils.readInt(src, 19, 20);
        //检查报文中的操作码和报文的参数id是否正确
        if (param == SpeakerParam.SYS_PRESET_EQ && operateMode == 3) {
            SpeakerEqPreset preset = SpeakerEqPreset.fromCode(ByteUtils.readInt(src, 21, 22));
            Message message = new Message();
            message.what = 30018;
            message.obj = preset;
            handler.sendMessage(message);
        }

        // Always returns null; the result goes out only through the Handler.
        return null;
    }

}
