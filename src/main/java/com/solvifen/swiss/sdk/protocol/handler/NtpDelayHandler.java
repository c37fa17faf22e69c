/*
 * Answers an NTP delay reply by posting a Message with the current monotonic time, taken when the
 * packet is handled; the packet contents are not read.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * NTP延时回应
 */

public class NtpDelayHandler implements PacketHandler {
    //依赖注入初始化
    private Handler handler;

    public NtpDelayHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public byte[] handle(byte[] src, PacketContext context) {
        // A null Handler makes the packet a no-op.
        if (null != handler) {
            final Message m = Message.obtain();
            m.obj = SystemClock.elapsedRealtime();
            m.what = 30014;
            handler.sendMessage(m);
        }

        return null;
    }
}
