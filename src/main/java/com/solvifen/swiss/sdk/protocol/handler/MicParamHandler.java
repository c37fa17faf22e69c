/*
 * Reports the microphone EQ preset. When the parameter id is SYS_PRESET_EQ and the operation mode
 * read from bytes 19–20 equals 3, the preset code at bytes 21–22 is converted to an EqPreset and
 * posted to the Handler.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.sdk.protocol.Protocol.MicParam;
import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 获取 MIC 均衡模式
 *
 */

public class MicParamHandler implements PacketHandler {

    private Handler handler;

    public MicParamHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        MicParam param = MicParam.fromCode(context.paramId);
        int operateMode = ByteUtils.readInt(src, 19, 20);

        // Any other parameter or mode posts nothing, and the method still returns null.
        if (param == MicParam.SYS_PRESET_EQ && operateMode == 3) {
            EqPreset preset = EqPreset.fromCode(ByteUtils.readInt(src, 21, 22));
            Message message = new Message();
            message.what = 30017;
            message.obj = preset;
            handler.sendMessage(message);
        }

        return null;
    }

}
