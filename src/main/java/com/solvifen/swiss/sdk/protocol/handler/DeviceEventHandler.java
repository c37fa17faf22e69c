/*
 * Maps a device button or jack event, identified by the packet's parameter id, to an Android
 * Message and posts it on the injected Handler. Related events share one what code and differ by
 * the boolean in obj, and jack events also carry their own event code in arg1. Nothing is returned
 * to the packet pipeline.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;

import com.solvifen.swiss.sdk.protocol.Protocol.ButtonEvent;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 设备按键及接口事件
 */

public class DeviceEventHandler implements PacketHandler {
    //消息依赖注入
    private Handler handler;

    public DeviceEventHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        // Decoded from context.paramId rather than from the payload bytes.
        ButtonEvent event = ButtonEvent.fromCode(context.paramId);
        Message m = new Message();
        switch (event) {
            //遥控器中间键按下
            case BUTTON_PRESSED:
                // Press and release share this code; obj tells them apart.
                m.what = 30016;
                m.obj = true;
                break;
            //遥控器中间键松开
            case BUTTON_RELEASE:
                m.what = 30016;
                m.obj = false;
                break;
            //Jack_3pin插入
            case JACK_3PIN_INSERT:
                // arg1 holds the jack type code, the only field that differs among the three
                // insert cases.
                m.what = 30010;
                m.obj = true;
                m.arg1 = (ButtonEvent.JACK_3PIN_INSERT.getCode());
                break;
            //Jack_ctia插入
            case JACK_CTIA_INSERT:
                m.what = 30010;
                m.obj = true;
                m.arg1 = (ButtonEvent.JACK_CTIA_INSERT.getCode());
                break;
            //Jack_omtp插入
            case JACK_OMTP_INSERT:
                m.what = 30010;
                m.obj = true;
                m.arg1 = (ButtonEvent.JACK_OMTP_INSERT.getCode());
                break;
            //Jack_未插入
            case JACK_UNPLUGGED:
                m.what = 30010;
                m.obj = false;
                m.arg1 = (ButtonEvent.JACK_UNPLUGGED.getCode());
                break;
            //Extended_mike插入
            case EXT_KMIKE_PLUGGED:
                m.what = 30011;
                m.obj = true;
                break;
            //Extended_mike未插入
            case EXT_KMIKE_UNPLUGGED:
                m.what = 30011;
                m.obj = false;
                break;
                //MFB单按按钮
            case MFB_SINGLE_PRESS:
                // Single and double MFB presses carry no obj or arg1.
                m.what = 30019;
                break;
                //MFB双按按钮
            case MFB_DOUBLE_PRESS:
                m.what = 30020;
                break;
            case RECORD_BUTTON:
                // Posted as an empty message and returned early, so the prepared Message m is
                // never sent.
                handler.sendEmptyMessage(30002);
                return null;
            // Unlisted events post nothing.
            default:
                return null;
        }
        handler.sendMessage(m);

        return null;
    }
}
