/*
 * Builds the time-sync payload: bytes 2–5 carry a big-endian time taken from the request, or, when
 * the request value is zero, from elapsed device uptime minus PacketFactory.ntpOffset.
 */
package com.solvifen.swiss.sdk.protocol.packet;

import android.os.SystemClock;

import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.protocol3.CommandPacket;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;

public class NtpSyncPacket extends CommandPacket {

    @Override
    public byte[] buildPayload(Request message) {
        byte[] pkt = new byte[6];
        System.arraycopy(PAYLOAD_TEMPLATE, 0, pkt, 0, PAYLOAD_TEMPLATE.length);

        long time = message.getValue();
        if (message.getValue() == 0) {
            time = SystemClock.elapsedRealtime() - PacketFactory.ntpOffset;
        }
        // Only the low 32 bits of the long are sent.
        pkt[2] = (byte) ((time >> 24) & 0xff);
        pkt[3] = (byte) ((time >> 16) & 0xff);
        pkt[4] = (byte) ((time >> 8) & 0xff);
        pkt[5] = (byte) ((time & 0xff));
        return pkt;
    }
}
